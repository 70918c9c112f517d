package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.Index

/**
 * Links a mail to a smart folder it belongs to.
 */
@Entity(
    tableName = "mail_virtual_folder_xref",
    primaryKeys = ["mailId", "virtualFolderId"],
    indices = [Index("virtualFolderId")],
)
data class MailVirtualFolderXRefEntity(
    val mailId: Long,
    val virtualFolderId: Long,
)
