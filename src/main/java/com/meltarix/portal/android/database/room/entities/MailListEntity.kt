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
    @ColumnInfo(name = "sender") val senderOrNull: String?,
    @ColumnInfo(name = "email_from") val from: String?,
    @ColumnInfo(name = "email_to") val to: String?,
    val trustedLogoId: String?,
    val internalDate: Long,
    val isUnread: Boolean,
    val isStarred: Boolean,
    val hasAttachments: Boolean,
    val messageType: String,
) {
    /** The sender as the list shows it; empty when the header had none. */
    val sender: String
        get() = senderOrNull ?: ""

    val mailType: String
        get() = messageType
}
