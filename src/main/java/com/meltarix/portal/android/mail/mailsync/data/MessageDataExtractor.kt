package com.meltarix.portal.android.mail.mailsync.data

import android.content.Context
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import de.web.mobile.android.mail.R

/**
 * Reads the stored header values out of a [RestMessageHeaderResponse]; [setMessage] comes first.
 */
class MessageDataExtractor(private val context: Context) {

    private lateinit var message: RestMessageHeaderResponse

    private val attribute get() = message.attribute

    fun setMessage(message: RestMessageHeaderResponse) {
        this.message = message
    }

    fun extractSubject(): String = attribute.subject?.takeIf { it.isNotBlank() } ?: context.getString(R.string.general_no_subject)

    /** The sender shown in lists: the Sender header, or From when there is none. */
    fun extractSender(): String? = attribute.sender ?: attribute.from

    fun extractFrom(): String? = attribute.from

    fun extractReplyTo(): String? = attribute.replyTo

    fun extractTo(): String? = attribute.to

    fun extractCc(): String? = attribute.cc

    fun extractBcc(): String? = attribute.bcc

    /** The Date header; mails without one count as sent when the server got them. */
    fun extractSentDate(): Long = attribute.date.takeIf { it > 0 } ?: attribute.internalDate

    fun extractInternalDate(): Long = attribute.internalDate

    fun extractPriority(): Int = attribute.priority

    fun extractDispositionNotificationExpected(): Boolean =
        message.dispositionNotificationSubmissionUri != null && message.denyDispositionNotificationSubmissionUri != null

    fun extractTrustedLogoId(): String? = attribute.properties?.trustedLogoId

    fun extractTrustedCheckId(): String? = attribute.properties?.trustedCheckId

    /** 1 for a PGP/MIME encrypted mail, 2 for a PGP/MIME signed one, 0 otherwise. */
    fun extractPgpType(): Int = when {
        attribute.contentType?.startsWith("multipart/encrypted", ignoreCase = true) == true -> 1
        attribute.contentType?.startsWith("multipart/signed", ignoreCase = true) == true -> 2
        else -> 0
    }

    fun extractHasHtmlPart(): Boolean = attribute.hasHtmlPart

    fun extractHasDisplayParts(): Boolean = attribute.hasDisplayParts
}
