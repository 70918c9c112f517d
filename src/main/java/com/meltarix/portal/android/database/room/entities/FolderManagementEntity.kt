package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Embedded

/**
 * A folder with the number of its direct sub-folders.
 */
data class FolderManagementEntity(
    @Embedded val folder: FolderEntity,
    @ColumnInfo(name = "sub_folder_count") val subFolderCount: Int,
)
