package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity

@Dao
interface MailVirtualFolderXRefDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateList(list: List<MailVirtualFolderXRefEntity>)

    @Query("DELETE FROM mail_virtual_folder_xref WHERE mailId IN (:ids)")
    fun deleteByMailIds(ids: Set<Long>)

    /** The oldest date down to which the smart folder's visible mails are synced. */
    @Query(
        "SELECT MIN(m.internalDate) FROM mail m JOIN mail_virtual_folder_xref x ON x.mailId = m.id " +
            "WHERE x.virtualFolderId = :virtualFolderId AND m.isSynced = 1 AND m.isHidden = 0",
    )
    fun getSyncPointDateMillis(virtualFolderId: Long): Long?

    @Query(
        "SELECT MIN(m.internalDate) FROM mail m JOIN mail_virtual_folder_xref x ON x.mailId = m.id " +
            "WHERE x.virtualFolderId = :virtualFolderId AND m.isSynced = 1 AND m.isHidden IN (:hiddenStates)",
    )
    fun getSyncPointDateMillis(virtualFolderId: Long, hiddenStates: Set<Int>): Long?

    @Query(
        "SELECT m.remote_mail_uid FROM mail m JOIN mail_virtual_folder_xref x ON x.mailId = m.id " +
            "WHERE x.virtualFolderId = :virtualFolderId AND m.remote_mail_uid IN (:uids)",
    )
    fun getExistingMailIdsFor(virtualFolderId: Long, uids: List<String>): List<String>

    @Query(
        "SELECT m.id, m.remote_mail_uid FROM mail m JOIN mail_virtual_folder_xref x ON x.mailId = m.id " +
            "WHERE x.virtualFolderId = :virtualFolderId AND m.isSynced = 1",
    )
    fun getSyncedMailIds(virtualFolderId: Long): List<MailIdEntity>

    @Query("SELECT mailId FROM mail_virtual_folder_xref WHERE virtualFolderId = :virtualFolderId")
    fun getMailsIdForVirtualFolder(virtualFolderId: Long?): List<Long>

    @Query(
        "SELECT COUNT(*) FROM mail m JOIN mail_virtual_folder_xref x ON x.mailId = m.id " +
            "WHERE x.virtualFolderId = :virtualFolderId AND m.isSynced = 1",
    )
    fun getNumberOfSyncedMails(virtualFolderId: Long): Int?

    @Query("SELECT * FROM mail_virtual_folder_xref WHERE mailId = :mailId")
    fun getXrefsForMail(mailId: Long): List<MailVirtualFolderXRefEntity>?

    @Query(
        "SELECT v.* FROM virtual_folder v JOIN mail_virtual_folder_xref x ON x.virtualFolderId = v.id " +
            "WHERE x.mailId = :mailId ORDER BY v.position",
    )
    fun getVirtualFolderForMail(mailId: Long): List<VirtualFolderEntity>
}
