package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/**
 * Tracker sections of the mail app.
 */
class MailTrackerSections {

    companion object {
        @JvmField
        val APP_MOVED_TO_BACKGROUND: TrackerSection = TrackerSection("event.app.background")

        @JvmField
        val PPP_LAYER_SHOW_BLOCKING_PROGRESS: TrackerSection = TrackerSection("event.ppp.layer.progress")

        @JvmField
        val PPP_LAYER_TIME_OUT_REACHED: TrackerSection = TrackerSection("event.ppp.layer.timeout")

        @JvmField
        val PPP_LAYER_SHOWN: TrackerSection = TrackerSection("event.ppp.layer.shown")
    }
}
