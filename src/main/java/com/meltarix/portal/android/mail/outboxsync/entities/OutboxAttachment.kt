package com.meltarix.portal.android.mail.outboxsync.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A file attached to an outbox mail, read from [uri] when the mail is sent.
 */
@Entity(
    tableName = "outbox_attachment",
    foreignKeys = [ForeignKey(OutboxMail::class, ["id"], ["mailId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("mailId")],
)
data class OutboxAttachment(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val mailId: Long = 0,
    val fileName: String,
    val contentType: String,
    val uri: String,
)
