package com.meltarix.portal.tracking

/**
 * The app's side of the tracking module, handed to
 * [com.meltarix.portal.android.mail.tracking.TrackingModule.init].
 */
class TrackingModulePlugin
