package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity

/**
 * An attachment of a stored mail; [attachmentId] numbers the attachments of one mail.
 */
@Entity(tableName = "attachment", primaryKeys = ["mailId", "attachmentId"])
data class AttachmentEntity(
    val mailId: Long,
    val contentType: String,
    val fileName: String?,
    val estimatedSize: Long,
    val hasDisplayParts: Int,
    val contentDisposition: String,
    val localUri: String?,
    val temporaryURIfactoryURI: String?,
    val mimePartId: String,
    val attachmentURI: String?,
    val attachmentId: Int,
    val contentId: String?,
    val isInline: Boolean,
)
