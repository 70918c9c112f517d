package com.meltarix.portal.trackandtrace

/**
 * The app's side of the track and trace module, handed to
 * [com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModule.init].
 */
class TrackAndTraceAdapter
