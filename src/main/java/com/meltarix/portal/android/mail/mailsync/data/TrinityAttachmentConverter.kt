/*
 * Maps the attachment list of a REST message header to AttachmentEntity rows for one mail. Each
 * attachment gets a negative id in list order, and fields the response does not carry are filled
 * with fixed values.
 */
package com.meltarix.portal.android.mail.mailsync.data

import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import dagger.Reusable
import javax.inject.Inject

@Reusable
class TrinityAttachmentConverter @Inject constructor() {

    fun convertToAttachmentEntity(
        trinityMailAttachments: List<RestMessageHeaderResponse.MessageAttachment>,
        mailId: Long
    ): List<AttachmentEntity> {
        // Attachments get decreasing negative ids, starting at -1
        var attachmentId = -1
        // attachmentId-- passes the current value and then decrements, so three attachments get
        // -1, -2 and -3. The counter restarts at -1 on every call, so attachments of different
        // mails share the same ids.
        return trinityMailAttachments.map { trinityMailAttachment ->
            convertToAttachmentEntity(
                trinityMailAttachment = trinityMailAttachment,
                mailId = mailId,
                attachmentId = attachmentId--
            )
        }
    }

    private fun convertToAttachmentEntity(
        trinityMailAttachment: RestMessageHeaderResponse.MessageAttachment,
        mailId: Long,
        attachmentId: Int
    ): AttachmentEntity {
        // Keeps only the text before the first semicolon, so "text/plain; charset=utf-8" becomes
        // "text/plain". No trimming is done, and a value without a semicolon is kept whole.
        val contentType = trinityMailAttachment.contentType.let {
            if (it.contains(";")) it.split(";".toRegex()).first() else it
        }
        return AttachmentEntity(
            mailId = mailId,
            contentType = contentType,
            fileName = trinityMailAttachment.filename,
            estimatedSize = trinityMailAttachment.estimatedSize.toLong(),
            hasDisplayParts = 1,
            contentDisposition = "",
            localUri = null,
            temporaryURIfactoryURI = trinityMailAttachment.temporaryURIfactoryURI,
            mimePartId = "",
            attachmentURI = trinityMailAttachment.attachmentURI,
            attachmentId = attachmentId,
            contentId = trinityMailAttachment.contentId,
            isInline = trinityMailAttachment.inline
        )
    }
}
