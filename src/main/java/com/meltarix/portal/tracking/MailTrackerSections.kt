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
        val NEWS_PUSH_ON_AUTO: TrackerSection = TrackerSection("event.news.push.on.auto")

        @JvmField
        val NEWS_ATTENTION_MESSAGE_DISPLAYED: TrackerSection = TrackerSection("event.news.attention.displayed")
    }
}
