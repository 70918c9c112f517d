package com.meltarix.portal.android.mail.outboxsync.representation

/**
 * An outbox mail as the app shows and saves it; recipients are comma-separated addresses.
 */
data class OutboxMailRepresentation(
    val id: Long = 0,
    val accountId: Long,
    val from: String,
    val to: String,
    val cc: String? = null,
    val bcc: String? = null,
    val subject: String?,
    val body: String,
    val forwardedMailId: String? = null,
    val repliedMailId: String? = null,
    val date: Long,
    val hasAttachments: Boolean = false,
    val isSending: Boolean = false,
)
