package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

/**
 * A stored mail's local id with its remote uid.
 */
data class MailIdEntity(
    val id: Long,
    @ColumnInfo(name = "remote_mail_uid") val remoteMailUid: String,
)
