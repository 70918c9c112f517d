package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/**
 * Tracker sections of the mail app.
 */
class MailTrackerSections {

    companion object {
        @JvmField
        val APP_MOVED_TO_BACKGROUND: TrackerSection = TrackerSection("event.app.background")
    }
}
