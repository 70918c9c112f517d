package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.database.room.entities.InboxAdData

/** A row of a mail list, newest first by [internalDate]. */
abstract class InboxAdListItem(val internalDate: Long)

class MailItem(internalDate: Long) : InboxAdListItem(internalDate)

class InboxAdItem(internalDate: Long, val inboxAd: InboxAdData? = null) : InboxAdListItem(internalDate)

/**
 * Places inbox ads among the mails of a list: the ad at position p becomes row p (0 is the top),
 * by the internal date it gets. The ads' old rows don't count, as each ad is placed anew.
 */
class InboxAdMailListInserter {

    /** [inboxAds] come ordered by position. */
    fun createListOfInboxAdsAndTimestamp(items: MutableList<out InboxAdListItem>, inboxAds: List<InboxAdData>): List<InboxAdItem> {
        val mailDates = items.filterIsInstance<MailItem>().map { it.internalDate }.sortedDescending()
        val mailsAbove = inboxAds.mapIndexed { index, ad -> (ad.position - index).coerceIn(0, mailDates.size) }
        val top = mailDates.firstOrNull() ?: System.currentTimeMillis()
        return inboxAds.mapIndexed { index, ad ->
            val above = mailsAbove[index]
            // Ads in the same gap keep their order: each one a millisecond older than the one before.
            val inGap = mailsAbove.subList(0, index).count { it == above }
            val date = if (above == 0) top + mailsAbove.count { it == 0 } - inGap else mailDates[above - 1] - 1 - inGap
            InboxAdItem(date, ad)
        }
    }
}
