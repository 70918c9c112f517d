package com.meltarix.portal.android.mail.outboxsync.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A mail waiting in the outbox to be sent. Recipients are comma-separated addresses;
 * [isSending] is set while the worker submits it.
 */
@Entity(tableName = "outbox_mail")
data class OutboxMail(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountId: Long,
    val from: String,
    val to: String,
    val cc: String?,
    val bcc: String?,
    val subject: String?,
    val body: String,
    val forwardedMailId: String?,
    val repliedMailId: String?,
    val date: Long,
    val isSending: Boolean = false,
)
