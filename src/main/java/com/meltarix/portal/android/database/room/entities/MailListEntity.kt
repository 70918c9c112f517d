package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

/**
 * The columns of a mail a list row shows.
 */
data class MailListEntity(
    val id: Long,
    @ColumnInfo(name = "remote_mail_uid") val remoteMailUid: String,
    val folderId: Long,
    @ColumnInfo(name = "account_id") val accountId: Long,
    val subject: String?,
    val sender: String?,
    val internalDate: Long,
    val isUnread: Boolean,
    val isStarred: Boolean,
    val hasAttachments: Boolean,
    val messageType: String,
)
