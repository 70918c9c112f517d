/*
 * Compares inbox ads by position alone, so sorting puts lower positions first.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.database.room.entities.InboxAdData

object InboxAdComparator {

    fun compareInboxAds(o1: InboxAdData, o2: InboxAdData): Int = o1.position.compareTo(o2.position)
}
