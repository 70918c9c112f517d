/*
 * Turns one REST message header into the mail row used by the mail database, either as a
 * MailEntity or as ContentValues keyed by column name. Both methods create a fresh
 * MessageDataExtractor and bind it to the message with setMessage before any extract call. Most
 * header fields are read through the extractor, while flags and URIs come straight from the
 * response. Trusted sender icons are fetched from MailSyncModuleAdapter only when the message is
 * from a trusted sender; the pair's first value becomes sealUri and the second becomes
 * trustedLogo. The two methods must be kept in step, because a field added to one is not picked up
 * by the other.
 */
package com.meltarix.portal.android.mail.mailsync.data

import android.content.ContentValues
import android.content.Context
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.types.MailSyncState
import dagger.Lazy
import dagger.Reusable
import javax.inject.Inject

@Reusable
class RestMessageHeaderResponseConverter @Inject constructor(
    private val moduleAdapter: Lazy<MailSyncModuleAdapter>
) {

    fun convertToMailEntity(
        context: Context,
        message: RestMessageHeaderResponse,
        accountId: Long,
        accountUuid: String,
        folderId: Long,
        isSynced: Boolean,
        isVisible: Boolean,
        shouldResetHidden: Boolean,
        previewDownloaded: Int
    ): MailEntity {
        // The extractor is built per call and must have the message set before any of the extract
        // calls below.
        val messageDataExtractor = MessageDataExtractor(context)
        messageDataExtractor.setMessage(message)
        val trustedLogoId = messageDataExtractor.extractTrustedLogoId()
        val trustedCheckId = messageDataExtractor.extractTrustedCheckId()
        // For a sender that is not trusted, no adapter call is made and both sealUri and
        // trustedLogo end up null.
        val trustedMailIcons = if (message.isTrustedSender) {
            moduleAdapter.get().getTrustedMailIcons(accountUuid, message)
        } else {
            null
        }

        // The entity always has isHidden 0, a null folderName, body and htmlBody, and messageType
        // email. If it replaces an existing row, any of these values the stored mail had are
        // overwritten.
        return MailEntity(
            mailUid = message.mailURI,
            folderId = folderId,
            accountUuid = accountUuid,
            accountId = accountId,
            subject = messageDataExtractor.extractSubject(),
            sender = messageDataExtractor.extractSender(),
            from = messageDataExtractor.extractFrom(),
            replyTo = messageDataExtractor.extractReplyTo(),
            to = messageDataExtractor.extractTo(),
            cc = messageDataExtractor.extractCc(),
            bcc = messageDataExtractor.extractBcc(),
            date = messageDataExtractor.extractSentDate(),
            internalDate = messageDataExtractor.extractInternalDate(),
            priority = messageDataExtractor.extractPriority(),
            dispositionNotificationExpected =
            messageDataExtractor.extractDispositionNotificationExpected(),
            folderName = null,
            body = null,
            htmlBody = null,
            hasAttachments = message.hasAttachments(),
            hasNonInlineAttachments = message.hasNonInlineAttachments(),
            isUnread = message.isSeen.not(),
            isForwarded = message.isForwarded,
            isAnswered = message.isReplied,
            isStarred = message.isFlagged,
            syncStatus = MailSyncState.SYNCED.ordinal,
            isSynced = isSynced,
            isVisible = isVisible,
            isHidden = 0,
            isTrusted = message.isTrustedSender,
            sealUri = trustedMailIcons?.first,
            trustedLogo = trustedMailIcons?.second,
            trustedLogoId = trustedLogoId,
            trustedCheckId = trustedCheckId,
            bodyDownloaded = 5,
            previewDownloaded = previewDownloaded,
            mailBodyUri = message.mailBodyURI,
            pgpType = messageDataExtractor.extractPgpType(),
            isShowingImagesDialog = false,
            hasHtmlDisplayPart = messageDataExtractor.extractHasHtmlPart(),
            hasDisplayParts = messageDataExtractor.extractHasDisplayParts(),
            messageType = "email",
            isOneClickNewsletterUnsubscription = message.isOneClickNewsletterUnsubscription,
            newsletterUnsubscribeUri = message.newsletterUnsubscribeUri
        )
    }

    fun fillMailHeadersContentValues(
        context: Context,
        message: RestMessageHeaderResponse,
        accountId: Long,
        accountUuid: String,
        folderId: Long,
        isSynced: Boolean,
        isVisible: Boolean,
        shouldResetHidden: Boolean,
        previewDownloaded: Int
    ): ContentValues {
        val messageDataExtractor = MessageDataExtractor(context)
        messageDataExtractor.setMessage(message)
        val trustedLogoId = messageDataExtractor.extractTrustedLogoId()
        val trustedCheckId = messageDataExtractor.extractTrustedCheckId()
        val trustedMailIcons =
            if (message.isTrustedSender) {
                moduleAdapter.get().getTrustedMailIcons(accountUuid, message)
            } else {
                null
            }

        // Keys are raw column names with no compile-time check, so each one must match the table
        // column exactly. Unlike the entity, columns not put here, such as body and folderName,
        // are absent from the values, so an update built from them leaves those columns unchanged.
        return ContentValues().apply {
            put("remote_mail_uid", message.mailURI)
            put("folderId", folderId)
            put("account_id", accountId)
            put("account_uid", accountUuid)
            put("subject", messageDataExtractor.extractSubject())
            put("priority", messageDataExtractor.extractPriority())
            put(
                "dispositionNotificationExpected",
                messageDataExtractor.extractDispositionNotificationExpected()
            )
            put("sender", messageDataExtractor.extractSender())
            put("email_from", messageDataExtractor.extractFrom())
            put("replyTo", messageDataExtractor.extractReplyTo())
            put("email_to", messageDataExtractor.extractTo())
            put("cc", messageDataExtractor.extractCc())
            put("bcc", messageDataExtractor.extractBcc())
            put("date", messageDataExtractor.extractSentDate())
            put("internalDate", messageDataExtractor.extractInternalDate())
            put("hasAttachments", message.hasAttachments())
            put("hasNonInlineAttachments", message.hasNonInlineAttachments())
            // isUnread is the inverse of isSeen, so a seen message is stored with isUnread false.
            put("isUnread", message.isSeen.not())
            put("isForwarded", message.isForwarded)
            put("isAnswered", message.isReplied)
            put("isStarred", message.isFlagged)
            // Stores the ordinal of SYNCED, so reordering the MailSyncState constants changes the
            // number written here and the meaning of numbers already stored.
            put("syncStatus", MailSyncState.SYNCED.ordinal)
            put("isSynced", isSynced)
            put("isVisible", isVisible)
            // Null icons are put as explicit nulls, which clear sealUri and trustedLogo when the
            // sender is not trusted.
            put("sealUri", trustedMailIcons?.first)
            put("trustedLogo", trustedMailIcons?.second)
            put("trustedLogoId", trustedLogoId)
            put("trustedCheckId", trustedCheckId)
            put("trusted", message.isTrustedSender)
            put("bodyDownloaded", 5)
            // isHidden is written only when shouldResetHidden is true; otherwise the key is
            // missing and an update keeps the stored isHidden value.
            if (shouldResetHidden) {
                put("isHidden", 0)
            }
            put("mailBodyURI", message.mailBodyURI)
            put("pgpType", messageDataExtractor.extractPgpType())
            put("hasHtmlDisplayPart", messageDataExtractor.extractHasHtmlPart())
            put("hasDisplayParts", messageDataExtractor.extractHasDisplayParts())
            put("newsletterUnsubscribeUri", message.newsletterUnsubscribeUri)
            put(
                "isOneClickNewsletterUnsubscription",
                message.isOneClickNewsletterUnsubscription
            )
            put("preview_downloaded", previewDownloaded)
        }
    }
}
