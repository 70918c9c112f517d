/*
 * Turns stored drafts into mail rows, dropping any whose folderId differs from the given folder;
 * the rows themselves are never null.
 */
package com.meltarix.portal.mail.maillist.ui.converter

import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem

/** Rows of the drafts folder. */
class DraftItemConverter {

    fun convertDraftWithRevisionsToMailItem(drafts: List<MailListEntity>, folderId: Long): List<MailListItem?> =
        drafts.filter { it.folderId == folderId }.map { MailListMailItem.from(it) }
}
