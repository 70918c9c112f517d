/*
 * Built by the outbox worker for each mail, with its comma-separated recipient fields split into
 * lists and each attachment's file read in and encoded.
 */
package com.meltarix.portal.android.mail.outboxsync.operation.network

/**
 * A mail to submit; attachment contents are Base64.
 */
data class MailSubmissionRequestBody(
    val from: String,
    val to: List<String>,
    val cc: List<String>,
    val bcc: List<String>,
    val subject: String?,
    val body: String,
    val attachments: List<Attachment>,
) {
    data class Attachment(val fileName: String, val contentType: String, val content: String)
}
