package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A smart (virtual) folder: a server-side view over mails of several real folders. [type] is the
 * server's smart-folder type name, [folderType] the app's folder type number for it,
 * [remoteQuery] the URI its mails are listed under.
 */
@Entity(tableName = "virtual_folder")
data class VirtualFolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "account_id") val accountId: Long,
    @ColumnInfo(name = "account_uid") val accountUuid: String,
    @ColumnInfo(name = "remote_uid") val remoteUid: String,
    val name: String,
    val type: String,
    @ColumnInfo(name = "folder_type") val folderType: Int,
    @ColumnInfo(name = "remote_query") val remoteQuery: String,
    val position: Long,
    @ColumnInfo(name = "unread_count") val unreadCount: Int = 0,
    @ColumnInfo(name = "total_count") val totalCount: Int = 0,
    val etag: String? = null,
    @ColumnInfo(name = "last_synced") val lastSynced: Long = 0,
    @ColumnInfo(name = "last_visit") val lastVisit: Long = 0,
    @ColumnInfo(name = "is_refreshing") val isRefreshing: Boolean = false,
) {
    fun copyWith(id: Long, lastSynced: Long, lastVisit: Long): VirtualFolderEntity =
        copy(id = id, lastSynced = lastSynced, lastVisit = lastVisit)
}
