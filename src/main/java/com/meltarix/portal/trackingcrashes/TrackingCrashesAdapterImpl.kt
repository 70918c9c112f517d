package com.meltarix.portal.trackingcrashes

/**
 * The app's crash reporting as the compose module uses it, handed to
 * [com.meltarix.portal.android.mail.compose.ComposeModule.init].
 */
class TrackingCrashesAdapterImpl
