/*
 * Works out what a mail sync must change locally from a server header listing: which headers are
 * new, which are already stored and need their flags refreshed, and which local mail ids to
 * delete. Both public entry points ask MailSyncRepository for known uids and synced ids, then pass
 * them to calculateChangeSet. That method splits the headers and calls messagesToDelete for the
 * deletion list. The virtual-folder path groups headers by their source folder identifier and
 * returns one change set per identifier.
 */
package com.meltarix.portal.core.restmail.sync

import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.mail.mailsync.data.MailSyncRepository
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount
import com.meltarix.portal.android.mail.mailsync.sync.SyncChangeSet
import timber.log.Timber

class SyncChangeSetCalculator(
    private val mailSyncRepository: MailSyncRepository
) {

    /**
     * existingRemoteIds is matched against each synced mail's remoteMailUid to decide deletion,
     * while the response headers only decide new versus modified.
     */
    fun calculateChangeSetForFolder(
        account: MailSyncAccount,
        folderId: Long,
        folderEtag: String?,
        response: RestMessagesHeadersListResponse,
        existingRemoteIds: Set<String>
    ): SyncChangeSet {
        // Only the URIs of the listed headers are looked up, so the result says which of them are
        // already stored in this folder.
        val existingRemoteMailUids = mailSyncRepository.getExistingRemoteMailUids(
            folderId,
            response.mails.map { it.mailURI }
        )
        val syncedMailIds = mailSyncRepository.getSyncedMailIds(account.accountUuid, folderId)
        return calculateChangeSet(
            response.mails,
            existingRemoteMailUids,
            folderEtag,
            existingRemoteIds,
            response.etag,
            syncedMailIds
        )
    }

    fun calculateChangeSetForVirtualFolder(virtualFolderRemoteUid: String,
                                           virtualFolderId: Long,
                                           virtualFolderEtag: String?,
                                           response: RestMessagesHeadersListResponse,
                                           existingRemoteIds: Set<String>
    ): Map<String, SyncChangeSet> {
        // Loaded once and shared by every group below, so each per-folder change set gets the same
        // deletion candidates.
        val syncedMailIdsInVirtualFolder = mailSyncRepository.getSyncedMailIdsInVirtualFolder(virtualFolderId)

        val changesetsPerFolder: MutableMap<String, SyncChangeSet> = mutableMapOf()

        // Headers are grouped by the folder they belong to. An empty response produces no groups
        // and leaves the map empty.
        response.mails.groupBy {
            it.attribute.folderIdentifier
        }.forEach { entry ->
            val existingRemoteMailUids = mailSyncRepository.getExistingRemoteMailUidsInVirtualFolder(
                virtualFolderId,
                entry.value.map { it.mailURI }
            )
            changesetsPerFolder[entry.key] = calculateChangeSet(
                entry.value,
                existingRemoteMailUids,
                virtualFolderEtag,
                existingRemoteIds,
                response.etag,
                syncedMailIdsInVirtualFolder
            )
        }

        // Every group was computed from the same synced ids, etags and existingRemoteIds. So
        // whenever at least one group exists, this set already holds the full deletion list.
        val messagesToDelete = changesetsPerFolder.values.map { it.messagesToDelete }.flatten().toSet()
        val virtualFolderMessagesToRemove = messagesToDelete(
            virtualFolderEtag,
            existingRemoteIds,
            response.etag,
            syncedMailIdsInVirtualFolder
        )

        // Example: with no headers in the response, messagesToDelete is empty, so every id from
        // the call above remains.
        val remainingIdsToDelete = virtualFolderMessagesToRemove.filterNot {
            messagesToDelete.contains(it)
        }

        // Ids to delete that no per-folder change set covers get their own change set under the virtual folder uid.
        if (remainingIdsToDelete.isNotEmpty()) {
            changesetsPerFolder[virtualFolderRemoteUid] =
                SyncChangeSet(emptyList(), emptyList(), remainingIdsToDelete)
        }

        return changesetsPerFolder
    }

    private fun calculateChangeSet(remoteMessages: List<RestMessageHeaderResponse>,
                                   existingRemoteMailUids: List<String>,
                                   folderEtag: String?,
                                   existingRemoteIds: Set<String>,
                                   etag: String?,
                                   syncedMailIds: List<MailIdEntity>): SyncChangeSet {
        val newMessages: MutableList<RestMessageHeaderResponse> = mutableListOf()
        val modifiedFlagsMessages: MutableList<RestMessageHeaderResponse> = mutableListOf()
        remoteMessages.forEach {
            // A header whose URI is already stored counts as a flag update, and every other header
            // is new. Example: stored URIs {a} with headers a and b give modified [a] and new [b].
            if (existingRemoteMailUids.contains(it.mailURI)) {
                modifiedFlagsMessages.add(it)
            } else {
                newMessages.add(it)
            }
        }

        return SyncChangeSet(
            modifiedFlagsMessages,
            newMessages,
            messagesToDelete(folderEtag, existingRemoteIds, etag, syncedMailIds)
        )
    }

    private fun messagesToDelete(folderEtag: String?,
                                 existingRemoteIds: Set<String>,
                                 etag: String?,
                                 syncedMailIds: List<MailIdEntity>): List<Long> {
        var messagesToDelete = emptyList<Long>()
        // An etag equal to the stored folderEtag skips the deletion pass, and two nulls also
        // compare equal. An empty syncedMailIds list leaves nothing to check.
        if (syncedMailIds.isNotEmpty() && etag != folderEtag) {
            Timber.d("Sync calculates what to delete. syncedMails: %s existingRemoteIds: %s",
                syncedMailIds.size,
                existingRemoteIds.size)
            messagesToDelete = messageIdsToDelete(syncedMailIds, existingRemoteIds)
        }
        return messagesToDelete
    }

    /**
     * Returns local row ids, not uids, of synced mails whose remoteMailUid is absent from
     * existingRemoteIds.
     */
    private fun messageIdsToDelete(mailIds: List<MailIdEntity>,
                                   existingRemoteIds: Set<String>): List<Long> {
        val idsToDelete = mailIds.filterNot {
            existingRemoteIds.contains(it.remoteMailUid)
        }.filterNot {
            // Mails with a local-only uid are never deleted here
            it.remoteMailUid.startsWith("K9LOCAL:")
        }
        return idsToDelete.map { it.id }
    }
}
