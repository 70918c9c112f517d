/*
 * Gives access to mail folders stored in the Room MailDatabase, calling its folder DAO for every
 * read and write. The database is reached through a dagger Lazy, so each method calls
 * mailDatabase.get() only when it runs. Lookups accept a local folder id, an account UUID combined
 * with a type, path or remote uid, or an older numeric account id. Read results are usually mapped
 * to MailFolder, though some return FolderEntity, FolderManagementEntity or Flow values unchanged.
 * A few writes combine two DAO updates inside BaseRepository's runInTransaction, and deleteFolder
 * also notifies content observers.
 */
package com.meltarix.portal.database.repositories

import android.content.Context
import android.net.Uri

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.RoomMailProvider
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.FolderManagementEntity
import com.meltarix.portal.android.database.room.entities.SortingPathUpdate
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.database.orm.toMailFolder
import com.meltarix.portal.database.orm.toMailFolderList
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.repository.BaseRepository

import dagger.Lazy

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The context is used only by deleteFolder, to get the provider authority and the content
 * resolver; mailDatabase is also passed to BaseRepository.
 */
class FolderRepository(
    private val context: Context,
    private val mailDatabase: Lazy<MailDatabase>,
) : BaseRepository(mailDatabase) {

    fun getMailFolder(folderId: Long): MailFolder? {
        // The safe call returns null without mapping when the DAO finds no folder with this id.
        return mailDatabase.get().folderDao().getFolder(folderId)?.toMailFolder()
    }

    /**
     * Used to get a folder by AccountUid and FolderType instead of
     * Account Id and FolderType in @see [getMailFolder] as it is deprecated
     */
    fun getMailFolder(accountUuid: String, folderType: Int): MailFolder? {
        return mailDatabase.get().folderDao().getFolder(accountUuid, folderType)?.toMailFolder()
    }

    /**
     * Gets a mail folder by a given remote folder UUID and folder type.
     *
     * @param remoteFolderUUID the remote folder UUID for which to get the local
     *                         folder reference.
     * @return the looked up folder reference (null if no folder could
     * be looked up for the given remote folder UUID).
     */
    private fun getMailFolderByRemoteFolderUid(remoteFolderUUID: String, folderType: Int): MailFolder? {
        // Only getMailFolderForWidget calls this, and only for folder types that are not virtual.
        return mailDatabase.get().folderDao().getFolderByRemoteFolderUid(remoteFolderUUID, folderType)?.toMailFolder()
    }

    fun getMailFolderByPath(accountUuid: String, folderPath: String): MailFolder? {
        return mailDatabase.get().folderDao().getByAccountAndPath(accountUuid, folderPath)?.toMailFolder()
    }

    /**
     * Kotlin picks an overload from the argument types, so a Long first argument with an Int
     * second argument always selects this deprecated lookup by account id.
     */
    @Deprecated("Use the version with accountUid")
    fun getMailFolder(accountId: Long, folderType: Int): MailFolder? {
        return mailDatabase.get().folderDao().getFolder(accountId, folderType)?.toMailFolder()
    }

    /**
     * This overload and the (String, Int) one differ only in the second argument: a String remote
     * uid selects this one, and an Int folder type selects the type lookup.
     */
    fun getMailFolder(accountUuid: String, remoteFolderUid: String): MailFolder? {
        return mailDatabase.get().folderDao().getByAccountAndRemoteUid(accountUuid, remoteFolderUid)?.toMailFolder()
    }

    fun getSyncEnabledFolderList(accountId: Long): List<MailFolder> {
        return mailDatabase.get().folderDao().getSyncEnabledFolderList(accountId).toMailFolderList()
    }

    /**
     * gives folder list ordered by sorting path
     */
    fun getAllFoldersSortedBySortingPath(
        accountUuid: String,
        includeSubFolders: Boolean,
    ): List<MailFolder> {
        // Both branches return a list sorted by the DAO. The false branch runs a separate query
        // that leaves out subfolders.
        return if(includeSubFolders) {
            mailDatabase.get().folderDao().getAllByAccountSorted(accountUuid).toMailFolderList()
        } else {
            mailDatabase.get().folderDao().getAllWithoutSubFoldersByAccountSorted(accountUuid).toMailFolderList()
        }
    }

    fun getRemoteFolderId(folderId: Long): String? {
        // Returns null when no folder has this id, because the safe call stops before the
        // remoteFolderUid field is read.
        return mailDatabase.get().folderDao().getFolder(folderId)?.remoteFolderUid
    }

    fun updateFolderExpireDays(folderId: Long, expireDays: Int) {
        mailDatabase.get().folderDao().updateFolderExpireDays(folderId, expireDays)
    }

    fun updateFolderEtag(folderId: Long, responseEtag: String) {
        mailDatabase.get().folderDao().updateFolderEtag(folderId, responseEtag)
    }

    fun updateFolderMessagesCount(folderId: Long, totalCount: Int) {
        mailDatabase.get().folderDao().updateTotalMailCount(folderId, totalCount)
    }

    fun updateFolderIsRefreshing(folderId: Long, isRefreshing: Boolean) {
        mailDatabase.get().folderDao().updateFolderIsRefreshing(folderId, isRefreshing)
    }

    fun updateUnifiedInboxRefreshing(isRefreshing: Boolean) {
        mailDatabase.get().folderDao().updateUnifiedInboxRefreshing(isRefreshing)
    }

    fun updateFolderLastSync(folderId: Long, currentTimeMillis: Long) {
        mailDatabase.get().folderDao().updateFolderLastSync(folderId, currentTimeMillis)
    }

    fun updateFolderSyncState(folderId: Long, isSyncEnabled: Boolean) {
        mailDatabase.get().folderDao().updateFolderSyncState(folderId, isSyncEnabled)
    }

    fun updateSortingPaths(sortingPathsList: List<SortingPathUpdate>) {
        mailDatabase.get().folderDao().updateSortingPaths(sortingPathsList)
    }

    /**
     * This overload finds the folder by remote uid and writes the sync flag, sorting path and last
     * visit in one DAO call.
     */
    fun updateLocalState(
        accountUid: String,
        remoteFolderUid: String,
        isSyncEnabled: Boolean,
        sortingPath: String,
        lastVisit: Long,
    ) {
        mailDatabase.get().folderDao().updateLocalState(
            accountUid,
            remoteFolderUid,
            isSyncEnabled,
            sortingPath,
            lastVisit,
        )
    }

    /**
     * This is the same update as the previous overload, but it finds the folder by an Int folder
     * type instead of a remote uid.
     */
    fun updateLocalState(
        accountUid: String,
        folderType: Int,
        isSyncEnabled: Boolean,
        sortingPath: String,
        lastVisit: Long,
    ) {
        mailDatabase.get().folderDao().updateLocalState(
            accountUid,
            folderType,
            isSyncEnabled,
            sortingPath,
            lastVisit,
        )
    }

    fun updateFolderLastVisitDate(folderId: Long, lastVisitDate: Long): Int {
        // The DAO's Int result is returned to the caller unchanged.
        return mailDatabase.get().folderDao().updateFolderLastVisitDate(folderId, lastVisitDate)
    }

    @Deprecated("Don't use accountId!")
    fun getFolderId(accountId: Long, folderType: Int): Long? {
        return mailDatabase.get().folderDao().getFolderId(accountId, folderType)
    }

    fun updateFolderUnreadCount(folderId: Long, unreadCount: Int) {
        mailDatabase.get().folderDao().updateUnreadCount(folderId, unreadCount)
    }

    fun updateFolderNameAndPath(
        folderId: Long,
        newName: String,
        newPath: String,
    ) {
        mailDatabase.get().folderDao().updateFolderNameAndPath(folderId, newName, newPath)
    }

    fun getFoldersWithCountSorted(
        accountUuid: String,
        parentFolderId: Long,
        folderTypes: Set<Int>,
    ): Flow<List<FolderManagementEntity>> {
        return mailDatabase.get().folderDao().getFoldersWithCount(
            accountUid = accountUuid,
            parentFolderId = parentFolderId,
            folderTypes = folderTypes,
        )
    }

    fun getByIdWithSubFolderCount(folderId: Long): FolderManagementEntity {
        return mailDatabase.get().folderDao().getByIdWithSubFolderCount(folderId)
    }

    fun getAllFoldersWithoutSmartInboxSorted(accountUuid: String): List<FolderEntity> {
        // Selects only the types returned by FolderTypes.getNonSmartInboxFolderTypes(), so smart
        // inbox folders are not included.
        return mailDatabase.get().folderDao().getAllFolders(
            accountUid = accountUuid,
            folderTypes = FolderTypes.getNonSmartInboxFolderTypes(),
        )
    }

    fun getSumOfAllUnreadCountsForAllFolderWithoutSmartInbox(accountUuid: String): Int {
        // Adds up unreadCount in memory over the loaded entities. For example, folders with 2, 0
        // and 5 unread messages give 7, and an account with no matching folders gives 0.
        return getAllFoldersWithoutSmartInboxSorted(accountUuid).sumOf { it.unreadCount }
    }

    fun getSubFolders(parentFolderId: Long): MutableList<FolderEntity> {
        return mailDatabase.get().folderDao().getSubFolders(parentFolderId)
    }

    fun resetEtagForUnifiedInbox() {
        mailDatabase.get().folderDao().resetEtagForUnifiedInbox()
    }

    fun resetAllFoldersEtags() {
        mailDatabase.get().folderDao().resetEtags()
    }

    fun deleteFolder(folderId: Long) {
        mailDatabase.get().folderDao().deleteById(folderId)
        // Notify observers about the deletion
        val authority = RoomMailProvider.getAuthority(context)
        // This runs after the row is deleted, so observers that query again do not see the folder.
        // The URI is the provider's folder URI followed by "?deleted", and passing null as the
        // observer notifies every registered observer.
        context.contentResolver.notifyChange(
            Uri.parse("${RoomMailProvider.getFolderUri(authority)}?deleted"),
            null,
        )
    }

    fun deleteAllFolders() {
        mailDatabase.get().folderDao().deleteAllFolders()
    }

    fun deleteFoldersForAccount(accountUuid: String) {
        mailDatabase.get().folderDao().deleteByAccountUuid(accountUuid)
    }

    fun getUnreadCountOfFoldersByType(folderTypes: Set<Int>): Int {
        return mailDatabase.get().folderDao().getUnreadCountOfFoldersByType(folderTypes)
    }

    fun updateFolderData(folderId: Long, totalCount: Int, eTag: String) {
        // The message count and the etag are written inside one runInTransaction block, so callers
        // update both with a single call.
        runInTransaction {
            updateFolderMessagesCount(folderId, totalCount)
            updateFolderEtag(folderId, eTag)
        }
    }

    fun updateBaseFolderSyncState(folderId: Long, updateFolderLastSync: Boolean) {
        runInTransaction {
            // The refreshing flag is always cleared. The last sync time is written only when the
            // caller asks for it, and it uses the current wall-clock milliseconds.
            updateFolderIsRefreshing(folderId, false)
            if (updateFolderLastSync) {
                updateFolderLastSync(folderId, System.currentTimeMillis())
            }
        }
    }

    fun getFolderUpdate(id: Long): Flow<FolderEntity?> {
        // Consecutive equal FolderEntity values are dropped, so collectors do not react when the
        // emitted folder has not changed.
        return mailDatabase.get().folderDao().getByIdFlow(id).distinctUntilChanged()
    }

    fun getFoldersUnreadCountByAccountFlow(): Flow<List<Int>> {
        // Equal consecutive lists of unread counts are dropped, in the same way as in
        // getFolderUpdate.
        return mailDatabase.get().folderDao().getFoldersUnreadCountByAccountFlow().distinctUntilChanged()
    }

    fun getMailFolderForWidget(accountId: Int, remoteFolderUid: String, folderType: Int): MailFolder? {
        // Virtual folder types are found by account id and type: for example, accountId 3 becomes
        // 3L for the deprecated Long overload, and remoteFolderUid is ignored. Other types are
        // found by remote uid and type, and the account id is ignored.
        return if (FolderTypes.isVirtualFolderType(folderType)) {
            getMailFolder(accountId.toLong(), folderType)
        } else {
            getMailFolderByRemoteFolderUid(remoteFolderUid, folderType)
        }
    }

    @Deprecated("Don't use accountId!")
    fun getMailFolderByName(accountId: Long, folderName: String): MailFolder? {
        return mailDatabase.get().folderDao().getFolderByName(accountId, folderName)?.toMailFolder()
    }

    fun insertFolder(folderEntity: FolderEntity): Long {
        // Returns the Long result of the DAO's non-suspending insert.
        return mailDatabase.get().folderDao().insertNonSuspend(folderEntity)
    }

    fun getSumOfUnreadCountForAccount(accountUuid: String): Int {
        return mailDatabase.get().folderDao().getSumOfUnreadMailsByAccountUuid(accountUuid)
    }

    fun getFolderCount(accountUuid: String): Int {
        return mailDatabase.get().folderDao().getFolderCount(accountUuid)
    }

    fun getInboxAdFolderIdsForAccount(accountUuid: String): List<Long> {
        // Loads only top-level folders in sorting-path order.
        return getAllFoldersSortedBySortingPath(
            accountUuid = accountUuid,
            false,
        ).filter {
            // Keeps only folders that have been synced at least once (lastSynced greater than 0)
            // and whose type FolderHelper allows for inbox ads. Their ids are returned in the same
            // order.
            it.lastSynced > 0 && FolderHelper.isInboxAdAllowed(it.type)
        }.map { it.id }
    }
}
