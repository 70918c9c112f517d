package com.meltarix.portal.mail.maillist.ui.converter

import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem

/** Rows of the outbox: the mails waiting to be sent, addressed to their recipients. */
class OutboxItemConverter {

    fun convertOutboxMailRepresentationToMailItem(mails: List<OutboxMailRepresentation>, folderId: Long): List<MailListItem?> =
        mails.map {
            MailListMailItem(it.id, folderId, it.accountId, it.to, it.to, it.subject ?: "", it.date, false, false, it.hasAttachments, null)
        }
}
