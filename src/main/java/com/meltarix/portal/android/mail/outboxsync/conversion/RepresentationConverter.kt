/*
 * Converts outbox mails and attachments between Room entities, their representations, and the
 * legacy outbox's mail and attachment entities. Most mail fields pass across by position. The
 * legacy conversion fills a missing sender, recipient or body with an empty string.
 */
package com.meltarix.portal.android.mail.outboxsync.conversion

import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation

/**
 * Converts between the outbox's rows, the legacy outbox's mail rows and what the app works with.
 */
class RepresentationConverter {

    /**
     * Fields are passed by position, so their order must match OutboxMail's constructor;
     * hasAttachments is not carried over.
     */
    fun convertOutboxMailRepresentationToOutboxMail(mail: OutboxMailRepresentation) = OutboxMail(
        mail.id, mail.accountId, mail.from, mail.to, mail.cc, mail.bcc, mail.subject, mail.body,
        mail.forwardedMailId, mail.repliedMailId, mail.date, mail.isSending,
    )

    /**
     * Leaves id and mailId at 0; insertMailWithAttachments sets mailId, and Room generates id.
     */
    fun convertAttachmentRepresentationsToOutboxAttachments(attachments: List<OutboxAttachmentRepresentation>) =
        attachments.map { OutboxAttachment(fileName = it.fileName, contentType = it.contentType, uri = it.uri) }

    /**
     * hasAttachments comes from the caller, as OutboxMail does not hold it.
     */
    fun convertOutboxMailToOutboxMailRepresentation(mail: OutboxMail, hasAttachments: Boolean) = OutboxMailRepresentation(
        mail.id, mail.accountId, mail.from, mail.to, mail.cc, mail.bcc, mail.subject, mail.body,
        mail.forwardedMailId, mail.repliedMailId, mail.date, hasAttachments, mail.isSending,
    )

    /** A mail of the legacy outbox folder; it becomes a new outbox mail. */
    fun convertMailEntityToOutboxMailRepresentation(accountId: Long, mail: MailEntity) = OutboxMailRepresentation(
        accountId = accountId,
        from = mail.from ?: "",
        to = mail.to ?: "",
        cc = mail.cc,
        bcc = mail.bcc,
        subject = mail.subject,
        body = mail.body ?: mail.htmlBody ?: "",
        date = mail.date,
        hasAttachments = mail.hasAttachments,
    )

    /**
     * A missing file name or local uri becomes an empty string.
     */
    fun convertAttachmentEntityToOutboxAttachmentRepresentation(attachment: AttachmentEntity) =
        OutboxAttachmentRepresentation(attachment.fileName ?: "", attachment.contentType, attachment.localUri ?: "")
}
