/*
 * Models one mail header from the mail service's list as nested data classes whose defaults fill
 * in whatever the server leaves out. The top level holds the mail's URIs and flags, Attribute its
 * header fields, Properties the trusted-sender extras and Attachments its parts.
 * MessageDataExtractor reads the header fields from Attribute.
 */
package com.meltarix.portal.android.mail.mailsync.response

/**
 * One mail header as the mail service lists it. [mailURI] is the mail's remote uid
 * ("../../Mail/<id>").
 */
data class RestMessageHeaderResponse(
    val mailURI: String,
    val mailBodyURI: String? = null,
    val isTrustedSender: Boolean = false,
    val isSeen: Boolean = false,
    val isForwarded: Boolean = false,
    val isReplied: Boolean = false,
    val isFlagged: Boolean = false,
    val isOneClickNewsletterUnsubscription: Boolean = false,
    val newsletterUnsubscribeUri: String? = null,
    val dispositionNotificationSubmissionUri: String? = null,
    val denyDispositionNotificationSubmissionUri: String? = null,
    val attribute: Attribute,
    val attachments: Attachments = Attachments(),
) {
    /**
     * Counts inline parts too; an empty list, which is the default, gives false.
     */
    fun hasAttachments(): Boolean = attachments.attachment.isNotEmpty()

    /**
     * Skips parts marked inline. A mail whose only attachment is inline gives false here but true
     * from hasAttachments.
     */
    fun hasNonInlineAttachments(): Boolean = attachments.attachment.any { !it.inline }

    /**
     * date defaults to 0, and MessageDataExtractor then falls back to internalDate. priority
     * defaults to 3 and hasDisplayParts to true, so a header that omits them reads that way.
     */
    data class Attribute(
        val internalDate: Long,
        val folderIdentifier: String,
        val virtualFolderIdentifiers: List<String> = emptyList(),
        val subject: String? = null,
        val from: String? = null,
        val sender: String? = null,
        val replyTo: String? = null,
        val to: String? = null,
        val cc: String? = null,
        val bcc: String? = null,
        val date: Long = 0,
        val priority: Int = 3,
        val contentType: String? = null,
        val hasHtmlPart: Boolean = false,
        val hasDisplayParts: Boolean = true,
        val properties: Properties? = null,
    )

    /** What the server adds for trusted senders. */
    data class Properties(
        val promotionImages: List<PromotionImage> = emptyList(),
        val trustedLogoId: String? = null,
        val trustedCheckId: String? = null,
        val sealURI: String? = null,
        val trustedLogoURI: String? = null,
    )

    data class PromotionImage(val image: String)

    data class Attachments(val attachment: List<MessageAttachment> = emptyList())

    data class MessageAttachment(
        val contentType: String,
        val filename: String? = null,
        val estimatedSize: Int = 0,
        val temporaryURIfactoryURI: String? = null,
        val attachmentURI: String? = null,
        val contentId: String? = null,
        val inline: Boolean = false,
    )
}
