/*
 * Queries the mail table, which holds both mail headers and the inbox-ad rows shown in mail lists.
 * Mails are found by local id, by remote uid within an account or folder, or by folder. The list
 * queries return Flows of MailListEntity, filtered by three flag lists, and re-emit whenever the
 * table changes. To remove an account, the per-account deletes of cross-references, attachments
 * and images must run before deleteByAccountUuid. They find their rows through the account's mail
 * ids, so they find nothing once the mail rows are gone.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import androidx.room.RewriteQueriesToDropUnusedColumns
import kotlinx.coroutines.flow.Flow
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.MessageType

@Dao
interface MailDao {

    /**
     * Removes only mail rows; rows in other tables that hold these ids are not touched here.
     */
    @Query("DELETE FROM mail WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Long>)

    /**
     * Call this last, after deleteXRefsOfAccount, deleteAttachmentsOfAccount and
     * deleteTrustedDialogImagesOfAccount. Their subqueries read the mail rows this statement
     * deletes.
     */
    @Query("DELETE FROM mail WHERE account_uid = :accountUuid")
    fun deleteByAccountUuid(accountUuid: String)

    /**
     * Finds the account's mail ids through the mail table, so this must run while those mail rows
     * still exist.
     */
    @Query("DELETE FROM mail_virtual_folder_xref WHERE mailId IN (SELECT id FROM mail WHERE account_uid = :accountUuid)")
    fun deleteXRefsOfAccount(accountUuid: String)

    /**
     * Same order rule as deleteXRefsOfAccount: it depends on the mail rows still being present.
     */
    @Query("DELETE FROM attachment WHERE mailId IN (SELECT id FROM mail WHERE account_uid = :accountUuid)")
    fun deleteAttachmentsOfAccount(accountUuid: String)

    /**
     * Same order rule again: it must run before deleteByAccountUuid.
     */
    @Query("DELETE FROM trusted_dialog_image WHERE mailId IN (SELECT id FROM mail WHERE account_uid = :accountUuid)")
    fun deleteTrustedDialogImagesOfAccount(accountUuid: String)

    /**
     * The (account_uid, remote_mail_uid) index is not unique, so LIMIT 1 picks one row if several
     * match.
     */
    @Query("SELECT * FROM mail WHERE account_uid = :accountUuid AND remote_mail_uid = :remoteMailUid LIMIT 1")
    fun getMailByRemoteId(accountUuid: String, remoteMailUid: String): MailEntity?

    @Query("SELECT * FROM mail WHERE account_uid = :accountUuid AND remote_mail_uid IN (:uids)")
    fun getMailsByRemoteUids(accountUuid: String, uids: List<String>): List<MailEntity>

    /**
     * REPLACE deletes any row with the same primary key and inserts the new one. A mail with id 0
     * gets a fresh id. The returned rowids follow the order of list, so the caller can copy them
     * back into the entities.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplaceList(list: List<MailEntity>): List<Long>

    /**
     * Matches by id; a mail that was never inserted is left unsaved.
     */
    @Update
    fun updateNonSuspend(mail: MailEntity)

    /**
     * Limits the result to one messageType, for example the "email" text, so that mails and ads
     * can be told apart.
     */
    @Query("SELECT remote_mail_uid FROM mail WHERE account_uid = :accountUuid AND messageType = :messageType")
    fun getAllRemoteMailUuids(accountUuid: String, messageType: String): List<String>

    /**
     * Returns every remote uid of the account, whatever the type or folder.
     */
    @Query("SELECT remote_mail_uid FROM mail WHERE account_uid = :accountUuid")
    fun getAllRemoteMailUuids(accountUuid: String): List<String>

    /**
     * Scoped by folder instead of account, so the same remote uid in another folder is not found.
     */
    @Query("SELECT * FROM mail WHERE folderId = :folderId AND remote_mail_uid = :remoteMailUid LIMIT 1")
    fun getMail(folderId: Long, remoteMailUid: String): MailEntity?

    @Query("SELECT * FROM mail WHERE folderId = :folderId AND account_uid = :accountUuid")
    fun getMailsByFolder(folderId: Long, accountUuid: String): List<MailEntity>

    /**
     * Filters by the numeric account_id, unlike the queries above that use account_uid. It returns
     * every row whose type differs from emailType, that is, the ad rows.
     */
    @Query("SELECT * FROM mail WHERE account_id = :accountId AND folderId = :folderId AND messageType != :emailType")
    fun getNonEmailsByFolder(accountId: Long, folderId: Long, emailType: String): List<MailEntity>

    /**
     * Returns only ids that belong to the account; ids of other accounts are skipped silently.
     */
    @Query("SELECT * FROM mail WHERE account_uid = :accountUuid AND id IN (:ids)")
    fun getMailsByIds(accountUuid: String, ids: List<Long>): List<MailEntity>

    /**
     * Returns the given ids across all accounts.
     */
    @Query("SELECT * FROM mail WHERE id IN (:ids)")
    fun getMailsByIds(ids: Collection<Long>): List<MailEntity>

    /**
     * EXISTS yields 0 or 1, which Room maps to the Boolean. Any nonzero isHidden counts as hidden.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM mail WHERE account_uid = :accountUuid AND messageType != :emailType AND isHidden != 0)")
    fun hasHiddenNonEmails(accountUuid: String, emailType: String): Boolean

    /**
     * Returns the subset of uids already stored in the folder, once each, so the caller can work
     * out which uids are new.
     */
    @Query("SELECT DISTINCT remote_mail_uid FROM mail WHERE folderId = :folderId AND remote_mail_uid IN (:uids)")
    fun getSpecificDistinctRemoteMailUids(folderId: Long, uids: List<String>): List<String>

    /**
     * Returns only the id and the remote uid of synced mails, without loading full rows.
     */
    @Query("SELECT id, remote_mail_uid FROM mail WHERE account_uid = :accountUuid AND folderId = :folderId AND isSynced = 1")
    fun getSyncedMailIds(accountUuid: String, folderId: Long): List<MailIdEntity>

    /**
     * Room narrows SELECT * to the columns MailListEntity has.
     */
    @RewriteQueriesToDropUnusedColumns
    @Query(
        "SELECT * FROM mail WHERE folderId = :folderId AND isVisible = 1 AND isUnread IN (:isUnreadFlags) AND hasAttachments IN (:hasAttachmentsFlags) AND isStarred IN (:isFavoriteFlags) ORDER BY internalDate DESC",
    )
    /**
     * Each flag list is an IN filter. Passing [true, false] leaves that flag unfiltered, [true]
     * keeps only flagged mails, and an empty list matches nothing. Example: isUnreadFlags [true]
     * with the other two lists [true, false] gives the folder's unread mails, newest first.
     */
    fun getVisibleMailsByFolderIdFlow(
        folderId: Long,
        isUnreadFlags: List<Boolean>,
        hasAttachmentsFlags: List<Boolean>,
        isFavoriteFlags: List<Boolean>,
    ): Flow<List<MailListEntity>>

    /** The mails of the folders of [folderTypes] (the inboxes) of all accounts. */
    @RewriteQueriesToDropUnusedColumns
    @Query(
        "SELECT * FROM mail WHERE folderId IN (SELECT id FROM folder WHERE type IN (:folderTypes)) AND isVisible = 1 " +
            "AND isUnread IN (:isUnreadFlags) AND hasAttachments IN (:hasAttachmentsFlags) AND isStarred IN (:isFavoriteFlags) ORDER BY internalDate DESC",
    )
    /**
     * Covers every account, because it filters only on folder type through the folder subquery.
     * The default folderTypes are the unified-inbox types from FolderTypes.
     */
    fun getUnifiedInboxMailFlow(
        isUnreadFlags: List<Boolean>,
        hasAttachmentsFlags: List<Boolean>,
        isFavoriteFlags: List<Boolean>,
        folderTypes: Set<Int> = FolderTypes.UNIFIED_INBOX_FOLDERS.toSet(),
    ): Flow<List<MailListEntity>>

    /** The starred mails of the account, whatever their folder. */
    @RewriteQueriesToDropUnusedColumns
    @Query(
        "SELECT * FROM mail WHERE account_id = :accountId AND isStarred = 1 AND isVisible = 1 AND isUnread IN (:isUnreadFlags) AND hasAttachments IN (:hasAttachmentsFlags) AND isStarred IN (:isFavoriteFlags) " +
            "ORDER BY internalDate DESC",
    )
    /**
     * isStarred = 1 is fixed, so an isFavoriteFlags list without true yields an empty list.
     */
    fun getFavoritesFolderMailFlow(
        accountId: Long,
        isUnreadFlags: List<Boolean>,
        hasAttachmentsFlags: List<Boolean>,
        isFavoriteFlags: List<Boolean>,
    ): Flow<List<MailListEntity>>

    /** The ad rows (any type but a mail's) of the folder. */
    @Query("SELECT id FROM mail WHERE folderId = :folderId AND messageType != :mailType")
    suspend fun getInboxAdIdsInFolder(folderId: Long?, mailType: String = MessageType.EMAIL.text): List<Long>

    /**
     * A bulk update by id with no account check; ids that do not exist are ignored.
     */
    @Query("UPDATE mail SET isStarred = :starred WHERE id IN (:ids)")
    fun updateStarred(ids: List<Long>, starred: Boolean)

    /**
     * Same bulk pattern as updateStarred, applied to the unread flag.
     */
    @Query("UPDATE mail SET isUnread = :unread WHERE id IN (:ids)")
    fun updateUnread(ids: List<Long>, unread: Boolean)

    /**
     * Changes only folderId, locally; rows keep their remote uid.
     */
    @Query("UPDATE mail SET folderId = :folderId WHERE id IN (:ids)")
    fun moveToFolder(ids: Collection<Long>, folderId: Long)

    /**
     * Like getMailsByRemoteUids, but keyed on the numeric account_id.
     */
    @Query("SELECT * FROM mail WHERE account_id = :accountId AND remote_mail_uid IN (:uids)")
    fun getMailsByAccountIdAndRemoteUids(accountId: Long, uids: List<String>): List<MailEntity>

    @Query("SELECT * FROM mail WHERE folderId = :folderId ORDER BY id")
    fun getMails(folderId: Long): List<MailEntity>

    /**
     * Deletes every row in the folder, ads included; related rows in other tables stay.
     */
    @Query("DELETE FROM mail WHERE folderId = :folderId")
    fun deleteAllMails(folderId: Long)
}
