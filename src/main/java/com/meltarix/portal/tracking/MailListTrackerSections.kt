/*
 * Defines the mail-list tracking event keys as shared TrackerSection constants, built once when
 * the companion object first loads. Each key is a dotted string whose first segment is "event" or
 * "click", followed by area and action segments. Callers pass a constant to the tracker instead of
 * repeating the raw key. The one String constant is a label prefix that callers complete with a
 * folder name.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/**
 * Class including all tracker sections, which will be sent with the mail list tracker.
 */
class MailListTrackerSections {

    /**
     * All values live in the companion, so every caller shares the same TrackerSection instance
     * per event and the enclosing class holds no state of its own.
     */
    companion object {
        @JvmField
        val LOAD_MORE_MAILS_CLICKED: TrackerSection =
            TrackerSection("event.maillist.loadmore.clicked")

        @JvmField
        val MAILLIST_DELETE_BY_SWIPE: TrackerSection =
            TrackerSection("event.maillist.delete.swipe")

        /**
         * Unlike most neighbours, this key starts with "click" rather than "event", so it sorts
         * with other click keys wherever the first segment is used for grouping.
         */
        @JvmField
        val MAILLIST_ATTACHMENT_CLICK: TrackerSection =
            TrackerSection("click.maillist.attachment.preview.open")

        @JvmField
        val BOTTOM_TEASER_UPSELL_VIEW: TrackerSection =
            TrackerSection("event.maillist.bottomteaser.view")

        @JvmField
        val BOTTOM_TEASER_UPSELL_CLOSE: TrackerSection =
            TrackerSection("event.maillist.bottomteaser.close")

        @JvmField
        val BOTTOM_TEASER_UPSELL_CANCEL: TrackerSection =
            TrackerSection("event.maillist.bottomteaser.cancel")

        @JvmField
        val BOTTOM_TEASER_UPSELL_ACTION: TrackerSection =
            TrackerSection("event.maillist.bottomteaser.action")

        /**
         * Paired with CRITEO_INBOX_AD_NO_FILL; the two keys differ only in the provider segment,
         * so a no-fill is recorded per provider.
         */
        @JvmField
        val PROGRAMMATIC_INBOX_AD_NO_FILL: TrackerSection =
            TrackerSection("event.inboxad.google.nofill")

        @JvmField
        val SMART_INBOX_CATEGORY_NAVIGATION_OPENED: TrackerSection =
            TrackerSection("click.smartinbox.category.inlinenav.open")

        @JvmField
        val SMART_INBOX_CATEGORY_NAVIGATION_CLOSED: TrackerSection =
            TrackerSection("click.smartinbox.category.inlinenav.close")

        @JvmField
        val SMART_INBOX_CATEGORY_NAVIGATION_JUMP_TO_TOP: TrackerSection =
            TrackerSection("click.smartinbox.category.inlinenav.jump")

        /**
         * This key sits under "event.mail" rather than "event.maillist", even though it is grouped
         * with the mail-list sections.
         */
        @JvmField
        val MAILLIST_START_IN_APP_REVIEW_FLOW: TrackerSection =
            TrackerSection("event.mail.inappreview.launch")

        val MAILLIST_TOGGLE_STAR_INLINE: TrackerSection =
            TrackerSection("event.maillist.toggle_star.inline")

        val MAILLIST_FOLDER_MANAGEMENT_CLICK: TrackerSection =
            TrackerSection("event.maillist.foldermanagement.click")

        val MAILLIST_TRUSTED: TrackerSection =
            TrackerSection("event.maillist.trusted")

        @JvmField
        val OPEN_FILTER_MENU_EVENT: TrackerSection =
            TrackerSection("event.maillist.filter.click")

        @JvmField
        val SELECT_ONEINBOX_EVENT: TrackerSection =
            TrackerSection("click.maillist.oneinbox.enable")

        @JvmField
        val DESELECT_ONEINBOX_EVENT: TrackerSection =
            TrackerSection("click.maillist.oneinbox.disable")

        @JvmField
        val CLICK_GIVE_FEEDBACK_EVENT: TrackerSection =
            TrackerSection("click.maillist.filter.oneinbox.feedback")

        /**
         * The select and deselect keys for each filter differ only in their last segment, so each
         * toggle direction is counted separately.
         */
        @JvmField
        val SELECT_UNREAD_FILTER_EVENT: TrackerSection =
            TrackerSection("event.maillist.filter.unread.select")

        @JvmField
        val DESELECT_UNREAD_FILTER_EVENT: TrackerSection =
            TrackerSection("event.maillist.filter.unread.deselect")

        @JvmField
        val SELECT_ATTACHMENT_FILTER_EVENT: TrackerSection =
            TrackerSection("event.maillist.filter.attachments.select")

        @JvmField
        val DESELECT_ATTACHMENT_FILTER_EVENT: TrackerSection =
            TrackerSection("event.maillist.filter.attachments.deselect")

        @JvmField
        val SELECT_FAVORITES_FILTER_EVENT: TrackerSection =
            TrackerSection("event.maillist.filter.favorite.select")

        @JvmField
        val DESELECT_FAVORITES_FILTER_EVENT: TrackerSection =
            TrackerSection("event.maillist.filter.favorite.deselect")

        /**
         * A single key covers clearing every filter at once, instead of one deselect event per
         * filter.
         */
        @JvmField
        val DESELECT_ALL_FILTERS_EVENT: TrackerSection =
            TrackerSection("event.maillist.filter.deselect_all")

        @JvmField
        val MOVE_CLICK_TARGET_FOLDER: TrackerSection =
            TrackerSection("click.mail.move.targetfolder.select")

        @JvmField
        val ACCESSIBILITY_USED: TrackerSection =
            TrackerSection("event.accessibility.inuse")

        /**
         * Kept apart from LOAD_MORE_MAILS_CLICKED so that loading triggered by scrolling and by a
         * click stay distinguishable.
         */
        @JvmField
        val LOAD_MORE_MAILS_SCROLL: TrackerSection =
            TrackerSection("event.maillist.loadmore.scrolling")

        @JvmField
        val EXPAND_ICON_SPOTLIGHT_SHOWN_EVENT: TrackerSection =
            TrackerSection("event.maillist.oneinbox.spotlight.triangle.view")

        @JvmField
        val EXPAND_ICON_SPOTLIGHT_DISMISSED_EVENT: TrackerSection =
            TrackerSection("click.maillist.oneinbox.spotlight.triangle.dismiss")

        /**
         * Differs from the plain dismiss key only by the trailing "back" segment, which separates
         * the two dismiss paths.
         */
        @JvmField
        val EXPAND_ICON_SPOTLIGHT_DISMISSED_BACK_EVENT: TrackerSection =
            TrackerSection("click.maillist.oneinbox.spotlight.triangle.dismiss.back")

        @JvmField
        val EXPAND_ICON_SPOTLIGHT_EXPAND_EVENT: TrackerSection =
            TrackerSection("click.maillist.oneinbox.spotlight.triangle.expand")

        @JvmField
        val EXPAND_ICON_SPOTLIGHT_COLLAPSE_EVENT: TrackerSection =
            TrackerSection("click.maillist.oneinbox.spotlight.triangle.collapse")

        @JvmField
        val TOGGLE_SPOTLIGHT_SHOWN_EVENT: TrackerSection =
            TrackerSection("event.maillist.oneinbox.spotlight.toggle.view")

        @JvmField
        val TOGGLE_SPOTLIGHT_TOGGLE_DISMISSED_EVENT: TrackerSection =
            TrackerSection("click.maillist.oneinbox.spotlight.toggle.dismiss")

        @JvmField
        val TOGGLE_SPOTLIGHT_TOGGLE_DISMISSED_BACK_EVENT: TrackerSection =
            TrackerSection("click.maillist.oneinbox.spotlight.toggle.dismiss.back")

        @JvmField
        val TOGGLE_SPOTLIGHT_TOGGLE_CLICKED_EVENT: TrackerSection =
            TrackerSection("click.maillist.oneinbox.spotlight.toggle")

        val CRITEO_INBOX_AD_NO_FILL: TrackerSection =
            TrackerSection("event.inboxad.criteo.nofill")

        @JvmField
        val ADVERTISEMENT_SHOWN: TrackerSection =
            TrackerSection("event.advertisement.shown")

        @JvmField
        val INTERSTITIAL_CLOSE: TrackerSection =
            TrackerSection("event.interstitialad.close")

        @JvmField
        val MAILLIST_JUMP_BACK_FROM_MAILLIST: TrackerSection =
            TrackerSection("event.jump.mailview.to.maillist")

        /**
         * The key keeps the uppercase letters in "NewsletterMenu", so any case-sensitive match
         * must use this exact spelling.
         */
        @JvmField
        val NLWV_USER_ENABLE: TrackerSection =
            TrackerSection("click.nlwv.NewsletterMenu.enable")

        /**
         * As a const val this is compiled into callers as a literal; it ends in "=", so appending
         * a folder name such as "Inbox" gives "foldername=Inbox".
         */
        const val LABEL_FOLDER_NAME: String = "foldername="
    }
}
