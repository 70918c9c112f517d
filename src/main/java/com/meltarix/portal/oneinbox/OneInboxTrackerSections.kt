package com.meltarix.portal.oneinbox

import com.meltarix.portal.android.mail.tracking.TrackerSection

/** Tracker sections of the One Inbox. */
object OneInboxTrackerSections {
    @JvmField
    val MAIL_LIST_SMART_CATEGORY_CLICK: TrackerSection = TrackerSection("click.maillist.oneinbox.category")
}
