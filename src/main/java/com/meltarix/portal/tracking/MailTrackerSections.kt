/*
 * Holds the tracker sections the mail app reports, each a TrackerSection built from a fixed dotted
 * name that starts with "event", "click" or "view". Because of @JvmField, each one is a static
 * field, so Java code reads MailTrackerSections.ORDERS_VIEW without going through Companion.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/**
 * Tracker sections of the mail app.
 */
class MailTrackerSections {

    /**
     * The class has no instance members; every section lives in this companion.
     */
    companion object {
        @JvmField
        val APP_MOVED_TO_BACKGROUND: TrackerSection = TrackerSection("event.app.background")

        @JvmField
        val PPP_LAYER_SHOW_BLOCKING_PROGRESS: TrackerSection = TrackerSection("event.ppp.layer.progress")

        @JvmField
        val PPP_LAYER_TIME_OUT_REACHED: TrackerSection = TrackerSection("event.ppp.layer.timeout")

        @JvmField
        val PPP_LAYER_SHOWN: TrackerSection = TrackerSection("event.ppp.layer.shown")

        @JvmField
        val MAILLIST_PULL_TO_REFRESH: TrackerSection = TrackerSection("event.maillist.pulltorefresh")

        @JvmField
        val MAILLIST_VIEW: TrackerSection = TrackerSection("event.maillist.view")

        @JvmField
        val MAILTAB_SELECTED: TrackerSection = TrackerSection("click.mailtab.selected")

        @JvmField
        val MAILTAB_FOLDER_CHANGE: TrackerSection = TrackerSection("event.mailtab.folder.change")

        @JvmField
        val MAILTAB_JUMP_TO_ORDERS: TrackerSection = TrackerSection("event.mailtab.jump.orders")

        @JvmField
        val NEWS_PUSH_ON_AUTO: TrackerSection = TrackerSection("event.news.push.on.auto")

        @JvmField
        val NEWS_ATTENTION_MESSAGE_DISPLAYED: TrackerSection = TrackerSection("event.news.attention.displayed")

        @JvmField
        val SMART_INBOX_ONBOARDING_DRAWER_ENTRY_VIEW: TrackerSection = TrackerSection("view.smartinbox.onboarding.drawer")

        @JvmField
        val NAVIGATION_DRAWER_OPENED: TrackerSection = TrackerSection("event.navigationdrawer.open")

        @JvmField
        val FEEDBACK_SENT: TrackerSection = TrackerSection("event.feedback.sent")

        /**
         * The shopping list sends this section each time it resumes.
         */
        @JvmField
        val ORDERS_VIEW: TrackerSection = TrackerSection("event.orders.view")
    }
}
