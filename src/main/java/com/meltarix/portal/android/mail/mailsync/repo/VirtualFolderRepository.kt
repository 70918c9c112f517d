/*
 * Serves mail virtual folders by forwarding calls to three DAOs of a lazily resolved Room
 * database: virtual folders, real mail folders, and the cross-reference between mails and virtual
 * folders. Filter arguments are turned into lists of allowed boolean values before a query runs,
 * with both values passed when a filter is absent. Methods that take a model Folder use its
 * folderId as a virtual folder id and reject non-virtual folders first. updateFolders merges
 * incoming rows with stored ones so local ids and timestamps survive. updateBaseFolderSyncState
 * groups its writes in one transaction.
 */
package com.meltarix.portal.android.mail.mailsync.repo

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import dagger.Lazy

/**
 * Holding a dagger Lazy defers building the database until the first method that reaches a DAO
 * runs.
 */
class VirtualFolderRepository(
        private val mailDatabase: Lazy<MailDatabase>) {

    fun getMailFolder(accountUuid: String, remoteFolderId: String): FolderEntity? {
        return folderDao().getByAccountAndRemoteUid(accountUuid, remoteFolderId)
    }

    /**
     * Gets the [FolderEntity] with given [accountUuid] and [folderType] from the database.
     */
    fun getMailFolder(accountUuid: String, folderType: Int): FolderEntity? {
        return folderDao().getFolder(accountUuid, folderType)
    }

    fun getRemoteMailUuids(accountUuid: String): List<String> {
        return mailDatabase.get().mailDao().getAllRemoteMailUuids(accountUuid)
    }

    /**
     * A null count from the DAO, such as when no row matches, is reported as 0.
     */
    fun getNumberOfSyncedMails(virtualFolderId: Long): Int = mailVirtualFolderXRefDao().getNumberOfSyncedMails(virtualFolderId)
            ?: 0

    fun updateFolderIsRefreshing(folderId: Long, isRefreshing: Boolean) {
        dao().updateFolderIsRefreshing(folderId, isRefreshing)
    }

    fun getMails(virtualFolder: VirtualFolderEntity, internalDateAfter: Long, unreadOnly: Boolean = false): List<MailListEntity> {
        return dao().getMails(
                virtualFolder.id,
                internalDateAfter,
                if (unreadOnly) listOf(true) else listOf(true, false)
        )
    }

    fun getMails(virtualFolder: Folder, mailFilters: HashSet<MailFilter>): List<MailListEntity> {
        // Throws IllegalArgumentException for a non-virtual folder, since its folderId would not
        // name a virtual folder row.
        require(virtualFolder.isVirtual)

        // READ maps to false and UNREAD to true, so {UNREAD} gives [true], {READ} gives [false],
        // and both or neither give two values that accept every mail.
        val unread = mailFilters
                .filter { it == MailFilter.UNREAD || it == MailFilter.READ }
                .map { it == MailFilter.UNREAD }.ifEmpty { listOf(true, false) }

        // Any ATTACHMENTS filter gives [true]; without it both values pass.
        val withAttachments = mailFilters
                .filter { it == MailFilter.ATTACHMENTS }
                .map { true }.ifEmpty { listOf(true, false) }

        val flagged = mailFilters
                .filter { it == MailFilter.FAVORITE }
                .map { true }.ifEmpty { listOf(true, false) }

        // An internalDateAfter of 0 applies no date cutoff beyond what the DAO compares against 0.
        return dao().getMails(virtualFolder.folderId, 0, unread, withAttachments, flagged)
    }

    fun getVirtualFolders(accountUUid: String): List<VirtualFolderEntity> = dao().getVirtualFolders(accountUUid)

    fun getMostRecentMailTimeStampForFolder(accountId: Long, folder: Folder): Long {
        require(folder.isVirtual)

        return dao().getMostRecentMailTimeStampForFolder(accountId, folder.folderId)
    }

    fun updateFolderEtag(folderId: Long, eTag: String?) {
        dao().updateFolderEtag(folderId, eTag)
    }

    fun deleteFolders(folderRemoteUids: List<String>) {
        dao().deleteByRemoteUids(folderRemoteUids)
    }

    fun deleteAllFoldersForAccount(uuid: String) {
        dao().deleteByAccountUuid(uuid)
    }

    fun insertOrUpdateFolders(list: List<VirtualFolderEntity>) {
        dao().insertOrUpdateList(list)
    }

    fun updateFolderLastVisitDate(folder: Folder, lastVisit: Long): Int {
        require(folder.isVirtual)

        return dao().updateFolderLastVisitDate(folder.folderId, lastVisit)
    }

    fun getXrefsForMail(mailId: Long): List<MailVirtualFolderXRefEntity>? {
        return mailVirtualFolderXRefDao().getXrefsForMail(mailId)
    }

    fun updateFolderUnreadCount(folderId: Long, unreadCount: Int) {
        dao().updateFolderUnreadCount(folderId, unreadCount)
    }

    fun getVirtualFoldersForMail(mailId: Long): List<VirtualFolderEntity> {
        return mailVirtualFolderXRefDao().getVirtualFolderForMail(mailId)
    }

    fun getFirstVirtualFolderForMail(mailId: Long): VirtualFolderEntity? {
        // Returns null when the mail has no virtual folder; with several, the DAO's row order
        // picks the result.
        return mailVirtualFolderXRefDao().getVirtualFolderForMail(mailId).firstOrNull()
    }

    fun getVirtualFolderId(accountId: Long, folderType: Int): Long? {
        // An Int folder type missing from FOLDER_TYPE_TO_NAME yields null without querying the
        // database.
        return FolderTypes.FOLDER_TYPE_TO_NAME[folderType]?.let { dao().getVirtualFolderFor(accountId, it)?.id }

    }

    fun getVirtualFolderId(accountId: Long, folderType: String): Long? {
        return dao().getVirtualFolderFor(accountId, folderType)?.id
    }

    fun getVirtualFolder(accountUuid: String, folderType: Int): VirtualFolderEntity? {
        return FolderTypes.FOLDER_TYPE_TO_NAME[folderType]?.let {
            // This return exits getVirtualFolder itself with the first matching row, or null when
            // the list is empty.
            return dao().getVirtualFolderFor(accountUuid, it).getOrNull(0)
        }
    }

    fun getVirtualFolder(folder: Folder): VirtualFolderEntity? {
        require(folder.isVirtual)

        return getVirtualFolder(folder.folderId)
    }

    fun getVirtualFolder(folderId: Long): VirtualFolderEntity? {
        return dao().getVirtualFolder(folderId)
    }

    /**
     * lastSynced defaults to the time of the call, not the time the write commits.
     */
    fun updateFolderData(folderId: Long, totalCount: Int, eTag: String?, lastSynced: Long = System.currentTimeMillis()) {
        dao().updateFolderData(
                folderId = folderId,
                totalCount = totalCount,
                lastSynced = lastSynced,
                eTag = eTag
        )
    }

    fun updateBaseFolderSyncState(folderId: Long, updateFolderLastSync: Boolean, lastSynced: Long = System.currentTimeMillis()) {
        // Clearing the refreshing flag and writing the last sync time commit together, so a
        // failure in either rolls back both.
        runInTransaction {
            dao().updateFolderIsRefreshing(folderId, false)
            if (updateFolderLastSync) {
                dao().updateFolderLastSync(folderId = folderId, lastSynced = lastSynced)
            }
        }
    }

    fun updateFolders(accountUUid: String, list: List<VirtualFolderEntity>) {
        // Stored folders are keyed by remoteUid; if two share one, the last one listed wins.
        val localFolderList = getVirtualFolders(accountUUid)
        val localFolders = localFolderList.associateBy { it.remoteUid }
        // Only folders already known locally are updated, keeping their local id and sync/visit timestamps
        val folders =
                list.mapNotNull { remoteFolder ->
                    localFolders[remoteFolder.remoteUid]?.let {
                        remoteFolder.copyWith(
                                id = it.id,
                                lastSynced = it.lastSynced,
                                lastVisit = it.lastVisit
                        )
                    }
                }

        // Incoming folders with no stored match are dropped here and need insertOrUpdateFolders to
        // be added. Stored folders absent from the list stay unchanged, so a remote list of {A, B}
        // over stored {A, C} updates only A.
        dao().updateList(folders)

    }

    /**
     * Each helper calls get() again, and dagger's Lazy returns the same instance after the first
     * call.
     */
    private fun dao() = mailDatabase.get().virtualFolderDao()
    private fun folderDao() = mailDatabase.get().folderDao()
    private fun mailVirtualFolderXRefDao() = mailDatabase.get().mailVirtualFolderXRefDao()

    /**
     * The Kotlin lambda passed by callers is SAM-converted to this Runnable.
     */
    private fun runInTransaction(body: Runnable) {
        mailDatabase.get().runInTransaction(body)
    }

    /**
     * The reverse lookup scans the entries and takes the first whose name matches, so if several
     * types share a name, the map's iteration order decides which one is returned.
     */
    companion object {
        // Falls back to folder type 6 when no type has the given name
        fun folderTypeOf(name: String): Int =
                FolderTypes.FOLDER_TYPE_TO_NAME.entries.firstOrNull { it.value == name }?.key ?: 6
    }
}
