/*
 * Bundles a stored inbox ad's data with its images, the input MailListInboxAdItem.from turns into
 * an ad row.
 */
package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdImage

data class InboxAdWithImages(
    val inboxAdData: InboxAdData,
    val images: MutableList<InboxAdImage>,
)
