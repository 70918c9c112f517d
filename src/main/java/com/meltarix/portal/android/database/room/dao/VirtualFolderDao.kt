/*
 * Reads and updates virtual_folder rows: the per-account smart folders with their sync bookkeeping
 * (etag, counts, last sync and last visit, refreshing flag). It also lists their mails through the
 * link table, newer than a given date. Single-column UPDATEs change one field without rewriting
 * the rest of the row. The insert and update methods take whole lists.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RewriteQueriesToDropUnusedColumns
import androidx.room.Update
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import kotlinx.coroutines.flow.Flow

/**
 * Every list query orders folders by position, so callers get the display order.
 */
@Dao
interface VirtualFolderDao {

    /**
     * Filters by account_uid and returns the folders in display order.
     */
    @Query("SELECT * FROM virtual_folder WHERE account_uid = :accountUuid ORDER BY position")
    fun getVirtualFolders(accountUuid: String): List<VirtualFolderEntity>

    /**
     * Changes only the refreshing flag, so getVirtualFolderFlow observers see the change.
     */
    @Query("UPDATE virtual_folder SET is_refreshing = :isRefreshing WHERE id = :folderId")
    fun updateFolderIsRefreshing(folderId: Long, isRefreshing: Boolean)

    /**
     * The date filter is strict: with internalDateAfter 1000, a mail at 1000 is excluded and one
     * at 1001 is included. Pass 0 to include all mails with a positive date.
     */
    @RewriteQueriesToDropUnusedColumns
    @Query(
        "SELECT m.* FROM mail m JOIN mail_virtual_folder_xref x ON x.mailId = m.id " +
            "WHERE x.virtualFolderId = :virtualFolderId AND m.internalDate > :internalDateAfter " +
            "AND m.isVisible = 1 AND m.isUnread IN (:unread) ORDER BY m.internalDate DESC",
    )
    /**
     * Filters only on unread; attachments and stars are not checked.
     */
    fun getMails(virtualFolderId: Long, internalDateAfter: Long, unread: List<Boolean>): List<MailListEntity>

    /**
     * Adds attachment and star filters to the query above; these flag lists also match nothing
     * when empty.
     */
    @RewriteQueriesToDropUnusedColumns
    @Query(
        "SELECT m.* FROM mail m JOIN mail_virtual_folder_xref x ON x.mailId = m.id " +
            "WHERE x.virtualFolderId = :virtualFolderId AND m.internalDate > :internalDateAfter " +
            "AND m.isVisible = 1 AND m.isUnread IN (:unread) AND m.hasAttachments IN (:withAttachments) " +
            "AND m.isStarred IN (:flagged) ORDER BY m.internalDate DESC",
    )
    /**
     * Same strict date rule as the three-argument version.
     */
    fun getMails(
        virtualFolderId: Long,
        internalDateAfter: Long,
        unread: List<Boolean>,
        withAttachments: List<Boolean>,
        flagged: List<Boolean>,
    ): List<MailListEntity>

    /**
     * IFNULL turns "no mails" into 0, so the return type needs no null.
     */
    @Query(
        "SELECT IFNULL(MAX(m.internalDate), 0) FROM mail m JOIN mail_virtual_folder_xref x ON x.mailId = m.id " +
            "WHERE x.virtualFolderId = :virtualFolderId AND m.account_id = :accountId",
    )
    /**
     * Also checks account_id, so links to mails of another account are not counted.
     */
    fun getMostRecentMailTimeStampForFolder(accountId: Long, virtualFolderId: Long): Long

    /**
     * A null eTag clears the stored etag.
     */
    @Query("UPDATE virtual_folder SET etag = :eTag WHERE id = :folderId")
    fun updateFolderEtag(folderId: Long, eTag: String?)

    /** Deletes the folders with the given remote uids. */
    @Query("DELETE FROM virtual_folder WHERE remote_uid IN (:remoteUids)")
    fun deleteByRemoteUids(remoteUids: List<String>)

    /**
     * Deletes only folder rows; links in mail_virtual_folder_xref are left as they are.
     */
    @Query("DELETE FROM virtual_folder WHERE account_uid = :uuid")
    fun deleteByAccountUuid(uuid: String)

    /**
     * REPLACE on the primary key overwrites existing folders instead of aborting the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateList(list: List<VirtualFolderEntity>)

    /**
     * Returns the number of updated rows, so 0 means no folder has that id.
     */
    @Query("UPDATE virtual_folder SET last_visit = :lastVisit WHERE id = :folderId")
    fun updateFolderLastVisitDate(folderId: Long, lastVisit: Long): Int

    /**
     * Only the stored count changes; it is not recounted from the mail rows.
     */
    @Query("UPDATE virtual_folder SET unread_count = :unreadCount WHERE id = :folderId")
    fun updateFolderUnreadCount(folderId: Long, unreadCount: Int)

    /**
     * Keyed by the numeric account_id; LIMIT 1 picks one row even if several folders share the
     * type. The uid-keyed overload returns all of them by position.
     */
    @Query("SELECT * FROM virtual_folder WHERE account_id = :accountId AND type = :name LIMIT 1")
    fun getVirtualFolderFor(accountId: Long, name: String): VirtualFolderEntity?

    @Query("SELECT * FROM virtual_folder WHERE account_uid = :accountUuid AND type = :name ORDER BY position")
    fun getVirtualFolderFor(accountUuid: String, name: String): List<VirtualFolderEntity>

    /**
     * Returns null when the id is unknown.
     */
    @Query("SELECT * FROM virtual_folder WHERE id = :folderId")
    fun getVirtualFolder(folderId: Long): VirtualFolderEntity?

    @Query("UPDATE virtual_folder SET total_count = :totalCount, last_synced = :lastSynced, etag = :eTag WHERE id = :folderId")
    fun updateFolderData(folderId: Long, totalCount: Int, lastSynced: Long, eTag: String?)

    /**
     * Unlike updateFolderData, it leaves the total count and the etag as they are.
     */
    @Query("UPDATE virtual_folder SET last_synced = :lastSynced WHERE id = :folderId")
    fun updateFolderLastSync(folderId: Long, lastSynced: Long)

    /**
     * Matches each folder by its primary key; folders not yet stored are skipped.
     */
    @Update
    fun updateList(list: List<VirtualFolderEntity>)

    /**
     * Re-emits whenever the table changes, and emits null once the folder is deleted.
     */
    @Query("SELECT * FROM virtual_folder WHERE id = :folderId")
    fun getVirtualFolderFlow(folderId: Long): Flow<VirtualFolderEntity?>
}
