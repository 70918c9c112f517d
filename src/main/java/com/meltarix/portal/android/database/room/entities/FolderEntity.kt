package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A real mail folder of an account, as the server lists it, with its local sync state.
 */
@Entity(tableName = "folder", indices = [Index("account_uid", "remote_folder_uid")])
data class FolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "account_id") val accountId: Long,
    @ColumnInfo(name = "account_uid") val accountUuid: String,
    @ColumnInfo(name = "remote_folder_uid") val remoteFolderUid: String?,
    val name: String,
    val path: String,
    @ColumnInfo(name = "type") val folderType: Int,
    @ColumnInfo(name = "sorting_path") val sortingPath: String,
    @ColumnInfo(name = "parent_folder_id") val parentFolderId: Long = 0,
    @ColumnInfo(name = "mails_uri") val mailsUri: String?,
    @ColumnInfo(name = "unread_count") val unreadCount: Int = 0,
    @ColumnInfo(name = "total_count") val totalCount: Int = 0,
    @ColumnInfo(name = "expire_days") val expireDays: Int = 0,
    val etag: String? = null,
    @ColumnInfo(name = "last_synced") val lastSynced: Long = 0,
    @ColumnInfo(name = "last_visit") val lastVisit: Long = 0,
    @ColumnInfo(name = "is_refreshing") val isRefreshing: Boolean = false,
    @ColumnInfo(name = "is_sync_enabled") val isSyncEnabled: Boolean = true,
)
