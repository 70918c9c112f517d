package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailIdEntity

@Dao
interface MailDao {

    @Query("DELETE FROM mail WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Long>)

    @Query("DELETE FROM mail WHERE account_uid = :accountUuid")
    fun deleteByAccountUuid(accountUuid: String)

    @Query("DELETE FROM mail_virtual_folder_xref WHERE mailId IN (SELECT id FROM mail WHERE account_uid = :accountUuid)")
    fun deleteXRefsOfAccount(accountUuid: String)

    @Query("DELETE FROM attachment WHERE mailId IN (SELECT id FROM mail WHERE account_uid = :accountUuid)")
    fun deleteAttachmentsOfAccount(accountUuid: String)

    @Query("DELETE FROM trusted_dialog_image WHERE mailId IN (SELECT id FROM mail WHERE account_uid = :accountUuid)")
    fun deleteTrustedDialogImagesOfAccount(accountUuid: String)

    @Query("SELECT * FROM mail WHERE account_uid = :accountUuid AND remote_mail_uid = :remoteMailUid LIMIT 1")
    fun getMailByRemoteId(accountUuid: String, remoteMailUid: String): MailEntity?

    @Query("SELECT * FROM mail WHERE account_uid = :accountUuid AND remote_mail_uid IN (:uids)")
    fun getMailsByRemoteUids(accountUuid: String, uids: List<String>): List<MailEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplaceList(list: List<MailEntity>): List<Long>

    @Update
    fun updateNonSuspend(mail: MailEntity)

    @Query("SELECT remote_mail_uid FROM mail WHERE account_uid = :accountUuid AND messageType = :messageType")
    fun getAllRemoteMailUuids(accountUuid: String, messageType: String): List<String>

    @Query("SELECT remote_mail_uid FROM mail WHERE account_uid = :accountUuid")
    fun getAllRemoteMailUuids(accountUuid: String): List<String>

    @Query("SELECT * FROM mail WHERE folderId = :folderId AND remote_mail_uid = :remoteMailUid LIMIT 1")
    fun getMail(folderId: Long, remoteMailUid: String): MailEntity?

    @Query("SELECT * FROM mail WHERE folderId = :folderId AND account_uid = :accountUuid")
    fun getMailsByFolder(folderId: Long, accountUuid: String): List<MailEntity>

    @Query("SELECT * FROM mail WHERE account_id = :accountId AND folderId = :folderId AND messageType != :emailType")
    fun getNonEmailsByFolder(accountId: Long, folderId: Long, emailType: String): List<MailEntity>

    @Query("SELECT * FROM mail WHERE account_uid = :accountUuid AND id IN (:ids)")
    fun getMailsByIds(accountUuid: String, ids: List<Long>): List<MailEntity>

    @Query("SELECT EXISTS(SELECT 1 FROM mail WHERE account_uid = :accountUuid AND messageType != :emailType AND isHidden != 0)")
    fun hasHiddenNonEmails(accountUuid: String, emailType: String): Boolean

    @Query("SELECT DISTINCT remote_mail_uid FROM mail WHERE folderId = :folderId AND remote_mail_uid IN (:uids)")
    fun getSpecificDistinctRemoteMailUids(folderId: Long, uids: List<String>): List<String>

    @Query("SELECT id, remote_mail_uid FROM mail WHERE account_uid = :accountUuid AND folderId = :folderId AND isSynced = 1")
    fun getSyncedMailIds(accountUuid: String, folderId: Long): List<MailIdEntity>

    @Query("SELECT * FROM mail WHERE account_id = :accountId AND remote_mail_uid IN (:uids)")
    fun getMailsByAccountIdAndRemoteUids(accountId: Long, uids: List<String>): List<MailEntity>

    @Query("SELECT * FROM mail WHERE folderId = :folderId ORDER BY id")
    fun getMails(folderId: Long): List<MailEntity>

    @Query("DELETE FROM mail WHERE folderId = :folderId")
    fun deleteAllMails(folderId: Long)
}
