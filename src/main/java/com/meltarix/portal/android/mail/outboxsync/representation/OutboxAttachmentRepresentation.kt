package com.meltarix.portal.android.mail.outboxsync.representation

/**
 * A file to attach to an outbox mail; [uri] is where its content is read from.
 */
data class OutboxAttachmentRepresentation(
    val fileName: String,
    val contentType: String,
    val uri: String,
)
