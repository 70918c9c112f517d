/*
 * Declares Room's queries over the folder table, by which folders are read, updated and removed
 * per account, per type, per parent or one at a time. Some queries match the account by account_id
 * and others by account_uid, so callers must pass whichever one the method takes. Single-row
 * lookups end in LIMIT 1 without ORDER BY, so when several rows match, SQLite returns any one of
 * them. Methods returning Flow run their query again and emit whenever Room sees the folder table
 * change, including writes made through RoomMailProvider after it refreshes the tracker.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.FolderManagementEntity
import com.meltarix.portal.android.database.room.entities.SortingPathUpdate
import kotlinx.coroutines.flow.Flow

@Dao
interface FolderDao {

    /**
     * Returns null when the account has no folder with that remote uid.
     */
    @Query("SELECT * FROM folder WHERE account_uid = :accountUuid AND remote_folder_uid = :remoteFolderUid LIMIT 1")
    fun getByAccountAndRemoteUid(accountUuid: String, remoteFolderUid: String): FolderEntity?

    @Query("SELECT * FROM folder WHERE account_uid = :accountUuid AND type = :folderType LIMIT 1")
    fun getFolder(accountUuid: String, folderType: Int): FolderEntity?

    @Query("SELECT * FROM folder WHERE id = :folderId")
    fun getFolder(folderId: Long): FolderEntity?

    @Query("SELECT * FROM folder WHERE account_id = :accountId AND type = :folderType LIMIT 1")
    fun getFolder(accountId: Long, folderType: Int): FolderEntity?

    @Query("SELECT * FROM folder WHERE remote_folder_uid = :remoteFolderUid AND type = :folderType LIMIT 1")
    fun getFolderByRemoteFolderUid(remoteFolderUid: String, folderType: Int): FolderEntity?

    @Query("SELECT * FROM folder WHERE account_uid = :accountUuid AND path = :path LIMIT 1")
    fun getByAccountAndPath(accountUuid: String, path: String): FolderEntity?

    @Query("SELECT * FROM folder WHERE account_id = :accountId AND is_sync_enabled = 1 ORDER BY sorting_path")
    fun getSyncEnabledFolderList(accountId: Long): List<FolderEntity>

    /**
     * Every folder of the account, subfolders included, in sorting_path order.
     */
    @Query("SELECT * FROM folder WHERE account_uid = :accountUuid ORDER BY sorting_path")
    fun getAllByAccountSorted(accountUuid: String): List<FolderEntity>

    /**
     * Only rows whose parent_folder_id is 0; getSubFolders uses the same column to list a folder's
     * children.
     */
    @Query("SELECT * FROM folder WHERE account_uid = :accountUuid AND parent_folder_id = 0 ORDER BY sorting_path")
    fun getAllWithoutSubFoldersByAccountSorted(accountUuid: String): List<FolderEntity>

    @Query("UPDATE folder SET expire_days = :expireDays WHERE id = :folderId")
    fun updateFolderExpireDays(folderId: Long, expireDays: Int)

    @Query("UPDATE folder SET etag = :eTag WHERE id = :folderId")
    fun updateFolderEtag(folderId: Long, eTag: String)

    @Query("UPDATE folder SET total_count = :totalCount WHERE id = :folderId")
    fun updateTotalMailCount(folderId: Long, totalCount: Int)

    @Query("UPDATE folder SET is_refreshing = :isRefreshing WHERE id = :folderId")
    fun updateFolderIsRefreshing(folderId: Long, isRefreshing: Boolean)

    /** The unified inbox shows the inboxes of all accounts. */
    @Query("UPDATE folder SET is_refreshing = :isRefreshing WHERE type = 0")
    fun updateUnifiedInboxRefreshing(isRefreshing: Boolean)

    @Query("UPDATE folder SET last_synced = :lastSync WHERE id = :folderId")
    fun updateFolderLastSync(folderId: Long, lastSync: Long)

    @Query("UPDATE folder SET is_sync_enabled = :isSyncEnabled WHERE id = :folderId")
    fun updateFolderSyncState(folderId: Long, isSyncEnabled: Boolean)

    /**
     * Room matches each SortingPathUpdate to a folder row by primary key and writes only the
     * columns that class holds; a key with no row updates nothing.
     */
    @Update(entity = FolderEntity::class)
    fun updateSortingPaths(list: List<SortingPathUpdate>)

    @Query(
        "UPDATE folder SET is_sync_enabled = :isSyncEnabled, sorting_path = :sortingPath, last_visit = :lastVisit " +
            "WHERE account_uid = :accountUid AND remote_folder_uid = :remoteFolderUid",
    )
    /**
     * Updates every row of the account with that remote uid and returns nothing, so a call that
     * matched no row goes unnoticed.
     */
    fun updateLocalState(accountUid: String, remoteFolderUid: String, isSyncEnabled: Boolean, sortingPath: String, lastVisit: Long)

    @Query(
        "UPDATE folder SET is_sync_enabled = :isSyncEnabled, sorting_path = :sortingPath, last_visit = :lastVisit " +
            "WHERE account_uid = :accountUid AND type = :folderType",
    )
    /**
     * Sets the same columns, but matched by type, so every folder of that type in the account gets
     * the same sorting path and last visit.
     */
    fun updateLocalState(accountUid: String, folderType: Int, isSyncEnabled: Boolean, sortingPath: String, lastVisit: Long)

    /**
     * Returns how many rows changed, so 0 means no folder has that id.
     */
    @Query("UPDATE folder SET last_visit = :lastVisit WHERE id = :folderId")
    fun updateFolderLastVisitDate(folderId: Long, lastVisit: Long): Int

    /**
     * Just the id, or null when the account has no folder of that type; RestUiController looks up
     * the trash with it.
     */
    @Query("SELECT id FROM folder WHERE account_id = :accountId AND type = :folderType LIMIT 1")
    fun getFolderId(accountId: Long, folderType: Int): Long?

    @Query("UPDATE folder SET unread_count = :count WHERE id = :folderId")
    fun updateUnreadCount(folderId: Long, count: Int)

    @Query("UPDATE folder SET name = :name, path = :path WHERE id = :folderId")
    fun updateFolderNameAndPath(folderId: Long, name: String, path: String)

    /**
     * Each row carries the count of its direct children from a correlated subquery; grandchildren
     * are not counted. An empty folderTypes set gives an empty IN list, which matches no row.
     */
    @Query(
        "SELECT f.*, (SELECT COUNT(*) FROM folder s WHERE s.parent_folder_id = f.id) AS sub_folder_count FROM folder f " +
            "WHERE f.account_uid = :accountUid AND f.parent_folder_id = :parentFolderId AND f.type IN (:folderTypes) " +
            "ORDER BY f.sorting_path",
    )
    fun getFoldersWithCount(accountUid: String, parentFolderId: Long, folderTypes: Set<Int>): Flow<List<FolderManagementEntity>>

    @Query("SELECT f.*, (SELECT COUNT(*) FROM folder s WHERE s.parent_folder_id = f.id) AS sub_folder_count FROM folder f WHERE f.id = :folderId")
    fun getByIdWithSubFolderCount(folderId: Long): FolderManagementEntity

    @Query("SELECT * FROM folder WHERE account_uid = :accountUid AND type IN (:folderTypes) ORDER BY sorting_path")
    fun getAllFolders(accountUid: String, folderTypes: Set<Int>): List<FolderEntity>

    @Query("SELECT * FROM folder WHERE parent_folder_id = :parentFolderId ORDER BY sorting_path")
    fun getSubFolders(parentFolderId: Long): MutableList<FolderEntity>

    /**
     * Clears the etag of the type-0 folders of all accounts, the same rows that
     * updateUnifiedInboxRefreshing marks.
     */
    @Query("UPDATE folder SET etag = NULL WHERE type = 0")
    fun resetEtagForUnifiedInbox()

    /**
     * Clears the etag of every folder in every account.
     */
    @Query("UPDATE folder SET etag = NULL")
    fun resetEtags()

    @Query("DELETE FROM folder WHERE id = :folderId")
    fun deleteById(folderId: Long)

    @Query("DELETE FROM folder")
    fun deleteAllFolders()

    @Query("DELETE FROM folder WHERE account_uid = :accountUuid")
    fun deleteByAccountUuid(accountUuid: String)

    /**
     * IFNULL turns the SUM over no matching rows, which is NULL, into 0.
     */
    @Query("SELECT IFNULL(SUM(unread_count), 0) FROM folder WHERE type IN (:types)")
    fun getUnreadCountOfFoldersByType(types: Set<Int>): Int

    @Query("SELECT * FROM folder WHERE id = :id")
    fun getByIdFlow(id: Long): Flow<FolderEntity?>

    /**
     * Emits one sum per account_id in ascending order. The list carries no ids, so an account
     * without folders has no entry and the sums after it move up a place.
     */
    @Query("SELECT IFNULL(SUM(unread_count), 0) FROM folder GROUP BY account_id ORDER BY account_id")
    fun getFoldersUnreadCountByAccountFlow(): Flow<List<Int>>

    @Query("SELECT * FROM folder WHERE account_id = :accountId AND name = :name LIMIT 1")
    fun getFolderByName(accountId: Long, name: String): FolderEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNonSuspend(folder: FolderEntity): Long

    /**
     * Gives 0 for an account with no folders, as IFNULL covers the empty sum.
     */
    @Query("SELECT IFNULL(SUM(unread_count), 0) FROM folder WHERE account_uid = :accountUuid")
    fun getSumOfUnreadMailsByAccountUuid(accountUuid: String): Int

    @Query("SELECT COUNT(*) FROM folder WHERE account_uid = :accountUuid")
    fun getFolderCount(accountUuid: String): Int

    @Query("SELECT * FROM folder WHERE id = :folderId")
    fun getFolderFlow(folderId: Long): Flow<FolderEntity?>

    /**
     * Emits the whole list again on any change to the folder table, even a change to folders of
     * other types.
     */
    @Query("SELECT * FROM folder WHERE type IN (:folderTypes)")
    fun getByTypesFlow(folderTypes: Set<Int>): Flow<List<FolderEntity>>

    /**
     * Counts direct children only.
     */
    @Query("SELECT COUNT(*) FROM folder WHERE parent_folder_id = :folderId")
    fun getSubFolderCount(folderId: Long): Int
}
