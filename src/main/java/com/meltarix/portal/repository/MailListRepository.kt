/*
 * Serves the mail list screen from a lazily opened mail database. It offers flows of visible mails
 * for a normal folder, the unified inbox, the favorites folder or a smart (virtual) folder. Every
 * mail query takes a set of MailFilter values, which the companion helpers turn into lists of
 * accepted boolean values for the unread, attachment and favorite conditions. Folder state is read
 * from either the real or the virtual folder tables and mapped to a shared FolderRepresentation.
 * The remaining methods cover refresh-flag updates, attachment lists and trusted-image lookups.
 */
package com.meltarix.portal.repository

import android.content.Context
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.dao.MailVirtualFolderXRefDao
import com.meltarix.portal.android.database.room.dao.TrustedDialogImageDao
import com.meltarix.portal.android.database.room.dao.VirtualFolderDao
import com.meltarix.portal.android.database.room.dao.handleUnknownFolder
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.flow.filterIterable
import com.meltarix.portal.flow.mapIterable
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.helper.convertToMailListAttachmentViewDataItem
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import dagger.Lazy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * A repository for MailList related entities.
 */

open class MailListRepository(
    private val mailDatabase: Lazy<MailDatabase>,
    private val context: Context,
) : BaseRepository(mailDatabase) {

    /**
     * Every DAO getter calls mailDatabase.get() on each access, so no DAO reference is held by the
     * repository.
     */
    private val mailDao: MailDao
        get() = mailDatabase.get().mailDao()

    private val folderDao: FolderDao
        get() = mailDatabase.get().folderDao()

    private val virtualFolderDao: VirtualFolderDao
        get() = mailDatabase.get().virtualFolderDao()

    private val virtualFolderXRefDao: MailVirtualFolderXRefDao
        get() = mailDatabase.get().mailVirtualFolderXRefDao()

    private val attachmentDao: AttachmentDao
        get() = mailDatabase.get().attachmentDao()

    private val trustedDialogImageDao: TrustedDialogImageDao
        get() = mailDatabase.get().trustedDialogImageDao()

    /**
     * distinctUntilChanged drops an emission equal to the previous list, so observers are not
     * redrawn for unchanged results. handleUnknownFolder is applied after that step.
     */
    fun getVisibleMailsFlowByFolder(
        folderId: Long,
        filterFlags: Set<MailFilter>,
    ): Flow<List<MailListEntity>> =
        mailDao.getVisibleMailsByFolderIdFlow(
            folderId = folderId,
            isUnreadFlags = getIsUnreadFlags(filterFlags),
            hasAttachmentsFlags = getHasAttachmentsFlags(filterFlags),
            isFavoriteFlags = getIsFavoriteFlags(filterFlags),
        )
            .distinctUntilChanged()
            .handleUnknownFolder()

    fun getVisibleUnifiedInboxMailsFlow(
        filterFlags: Set<MailFilter>,
    ): Flow<List<MailListEntity>> =
        mailDao.getUnifiedInboxMailFlow(
            isUnreadFlags = getIsUnreadFlags(filterFlags),
            hasAttachmentsFlags = getHasAttachmentsFlags(filterFlags),
            isFavoriteFlags = getIsFavoriteFlags(filterFlags),
        )
            .distinctUntilChanged()

    fun getVisibleMailsFlowForFavoritesFolder(
        accountId: Long,
        filterFlags: Set<MailFilter>,
    ): Flow<List<MailListEntity>> =
        mailDao.getFavoritesFolderMailFlow(
            accountId = accountId,
            isUnreadFlags = getIsUnreadFlags(filterFlags),
            hasAttachmentsFlags = getHasAttachmentsFlags(filterFlags),
            isFavoriteFlags = getIsFavoriteFlags(filterFlags),
        )
            .distinctUntilChanged()

    /**
     * A virtual folder is read from the virtual folder table and any other folder from the folder
     * table. A missing row maps to null, and the de-duplication applies to both branches.
     */
    fun getFolderFlow(folder: Folder): Flow<FolderRepresentation?> =
        if (folder.isVirtual) {
            virtualFolderDao.getVirtualFolderFlow(folder.folderId).map { it?.toFolderRepresentation() }
        } else {
            folderDao.getFolderFlow(folder.folderId).map { it?.toFolderRepresentation() }
        }.distinctUntilChanged()

    /**
     * Null emissions are dropped before each entity in the list is mapped.
     */
    fun getUnifiedFolderFlow(): Flow<List<FolderRepresentation>> =
        folderDao.getByTypesFlow(FolderTypes.UNIFIED_INBOX_FOLDERS.toSet())
            .filterNotNull()
            .mapIterable { it.toFolderRepresentation() }
            .distinctUntilChanged()

    fun updateUnifiedInboxRefreshing(isRefreshing: Boolean) {
        folderDao.updateUnifiedInboxRefreshing(isRefreshing)
    }

    /**
     * The result is whatever the chosen DAO update returns, picked by the same virtual/real split
     * as getFolderFlow.
     */
    fun updateFolderIsRefreshing(folder: Folder, isRefreshing: Boolean) =
        if (folder.isVirtual) {
            virtualFolderDao.updateFolderIsRefreshing(folder.folderId, isRefreshing)
        } else {
            folderDao.updateFolderIsRefreshing(folder.folderId, isRefreshing)
        }

    /**
     * Inline attachments are left out, and only the rest are converted for the attachment view
     * using the context.
     */
    fun getAttachmentsForMail(id: Long): List<MailListAttachmentView.DataItem> =
        attachmentDao.getAttachments(id)
            .filter { !it.inline }
            .map { it.convertToMailListAttachmentViewDataItem(context) }

    fun getFolder(accountId: Long, folderType: Int): FolderEntity? =
        folderDao.getFolder(accountId, folderType)

    /**
     * The result is true when the DAO returns at least one inbox ad ID for the folder.
     */
    suspend fun hasInboxAdsInFolder(folderId: Long?): Boolean =
        mailDao.getInboxAdIdsInFolder(folderId).isNotEmpty()

    fun getVisibleMailsFlowForSmartFolder(
        accountId: Long,
        folderId: Long,
        filterFlags: Set<MailFilter>,
    ): Flow<List<MailListEntity>> {
        // Both folder IDs are looked up once, synchronously, when the flow is built. A folder that
        // appears later is therefore not excluded.
        val trashFolderId = getFolder(accountId, 3)?.id
        val spamFolderId = getFolder(accountId, 5)?.id

        // Each emission drops mails sitting in either looked-up folder. If a lookup found no
        // folder, its ID is null and that comparison excludes nothing.
        return virtualFolderXRefDao.getVisibleMailsForVirtualFolder(
            folderId = folderId,
            isUnreadFlags = getIsUnreadFlags(filterFlags),
            hasAttachmentsFlags = getHasAttachmentsFlags(filterFlags),
            isFavoriteFlags = getIsFavoriteFlags(filterFlags),
        ).filterIterable { mail -> mail.folderId != trashFolderId && mail.folderId != spamFolderId }
    }

    /**
     * A folder type missing from FOLDER_TYPE_TO_NAME returns null without querying the database.
     */
    fun getVirtualFolder(accountId: Long, folderType: Int): VirtualFolderEntity? =
        FolderTypes.FOLDER_TYPE_TO_NAME[folderType]?.let {
            virtualFolderDao.getVirtualFolderFor(accountId, it)
        }

    fun getVirtualFolder(folderId: Long): VirtualFolderEntity? =
        virtualFolderDao.getVirtualFolder(folderId)

    fun getTrustedImages(mailId: Long) =
        trustedDialogImageDao.getTrustedDialogImages(mailId)

    fun getAllMailIdsWithTrustedImages() =
        trustedDialogImageDao.getMailIdsWithTrustedImages()

    companion object {

        // READ adds false and UNREAD adds true. For example, {READ} gives [false], while {READ,
        // UNREAD} gives [false, true]. With neither filter the list falls back to [false, true],
        // so both read states pass.
        fun getIsUnreadFlags(filters: Set<MailFilter>): List<Boolean> {
            val flags = mutableListOf<Boolean>()
            if (filters.contains(MailFilter.READ)) flags.add(false)
            if (filters.contains(MailFilter.UNREAD)) flags.add(true)
            if (flags.isEmpty()) flags.addAll(listOf(false, true))
            return flags
        }

        // {ATTACHMENTS} gives [true], and any other set gives [true, false]. No filter value
        // limits the list to mails without attachments.
        fun getHasAttachmentsFlags(filters: Set<MailFilter>): List<Boolean> {
            val flags = mutableListOf<Boolean>()
            if (filters.contains(MailFilter.ATTACHMENTS)) flags.add(true)
            if (flags.isEmpty()) flags.addAll(listOf(true, false))
            return flags
        }

        // {FAVORITE} gives [true], and any other set gives [true, false], so a missing filter
        // accepts both states.
        fun getIsFavoriteFlags(filters: Set<MailFilter>): List<Boolean> {
            val flags = mutableListOf<Boolean>()
            if (filters.contains(MailFilter.FAVORITE)) flags.add(true)
            if (flags.isEmpty()) flags.addAll(listOf(true, false))
            return flags
        }
    }
}

/**
 * Real folders carry their expireDays into expiryDays. isVirtual is not passed here.
 */
private fun FolderEntity.toFolderRepresentation(): FolderRepresentation =
    SimpleFolderRepresentation(
        folderId = id,
        folderType = folderType,
        isRefreshing = isRefreshing,
        name = name,
        lastSynced = lastSynced,
        expiryDays = expireDays,
    )

/**
 * Virtual folders pass isVirtual = true and no expiry value.
 */
private fun VirtualFolderEntity.toFolderRepresentation(): FolderRepresentation =
    SimpleFolderRepresentation(
        folderId = id,
        folderType = folderType,
        isRefreshing = isRefreshing,
        name = name,
        lastSynced = lastSynced,
        isVirtual = true,
    )
