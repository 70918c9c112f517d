/*
 * Refreshes one mail folder or smart folder of an account from the mail REST service and brings
 * the stored mails in line with it. execute first resolves the account uuid and refreshes the
 * folder list, then picks refreshFolder or refreshVirtualFolder by data.isVirtual. It turns
 * network and command exceptions into RETRY or FAILED results. Both paths send the stored ETag, so
 * a 304 means nothing changed: the stored mails are left alone, but the result is still SUCCESS. A
 * successful answer carries the full header list, from which SyncChangeSetCalculator works out
 * deletions, changes and new mails for RestMessageHeaderPersister.
 */
package com.meltarix.portal.queue.refreshfolder

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.network.GetSmartFolderMessageIdsCommand
import com.meltarix.portal.android.mail.mailsync.operation.ListSmartFolderOperation
import com.meltarix.portal.android.mail.mailsync.operation.OperationHelper
import com.meltarix.portal.android.mail.mailsync.operation.RestMessageHeaderPersister
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount
import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.core.restmail.sync.SyncChangeSetCalculator
import com.meltarix.portal.database.repositories.FolderRepository
import dagger.Lazy
import java.io.IOException
import retrofit2.Response
import timber.log.Timber

/**
 * Runs a queued [RefreshFolderOperationData]: refreshes the folder list (with the smart folders),
 * then fetches the folder's mail headers unless its ETag still matches, works out what changed and
 * applies that to the stored mails.
 */
class RefreshFolderOperation(
    private val moduleAdapter: Lazy<MailSyncModuleAdapter>,
    private val preferences: Preferences,
    private val mailDatabase: Lazy<MailDatabase>,
    private val folderRepository: FolderRepository,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val listSmartFolderOperation: ListSmartFolderOperation,
    private val syncChangeSetCalculator: SyncChangeSetCalculator,
    private val restMessageHeaderPersister: RestMessageHeaderPersister,
    private val getSmartFolderMessageIdsCommand: GetSmartFolderMessageIdsCommand,
) {

    /**
     * An unknown account id fails at once, with no network call. A folder-list result other than
     * SUCCESS is returned unchanged, so headers are only fetched once the folder list has been
     * refreshed.
     */
    fun execute(data: RefreshFolderOperationData): OperationResult {
        val accountUuid = preferences.getAccount(data.accountId)?.uuid
            ?: return OperationResult.FAILED("No account ${data.accountId}")
        val listResult = listSmartFolderOperation.listFolders(accountUuid)
        if (listResult !is OperationResult.SUCCESS) return listResult
        return try {
            if (data.isVirtual) refreshVirtualFolder(data, accountUuid) else refreshFolder(data, accountUuid)
        } catch (e: RequestException) {
            OperationResult.RETRY("Refreshing folder ${data.sourceFolderId} failed", e, OperationHelper.shouldScheduleForInternet(e))
        } catch (e: IOException) {
            OperationResult.RETRY("Refreshing folder ${data.sourceFolderId} failed", e, true)
        } catch (e: CommandException) {
            OperationResult.FAILED("Refreshing folder ${data.sourceFolderId} failed", e)
        }
    }

    private fun refreshFolder(data: RefreshFolderOperationData, accountUuid: String): OperationResult {
        val folder = mailDatabase.get().folderDao().getFolder(data.sourceFolderId)
            ?: return OperationResult.FAILED("No folder ${data.sourceFolderId}")
        folderRepository.updateFolderIsRefreshing(folder.id, true)
        val response = fetchHeaders(accountUuid, folder.mailsUri, folder.etag)
        // Synced before the mails are stored: the inbox ads are placed only in folders synced once.
        folderRepository.updateBaseFolderSyncState(folder.id, response.isSuccessful || response.code() == 304)
        // changedHeaders gives null both for a 304 and for any error status. In both cases the
        // change set, the persisting and the count updates are skipped, and only result() tells
        // the two apart.
        val headers = changedHeaders(response)
        if (headers != null) {
            // All headers are fetched, so the mails the server still has are the ones listed.
            val changeSet = syncChangeSetCalculator.calculateChangeSetForFolder(
                MailSyncAccount(accountUuid), folder.id, folder.etag, headers, headers.mails.map { it.mailURI }.toSet(),
            )
            restMessageHeaderPersister.updateFolder(
                data.accountId, accountUuid, folder.id, changeSet.messagesToDelete, changeSet.modified, changeSet.new,
            )
            // The counts come from the fetched list. For example, 40 headers of which 3 have
            // isSeen false store a mail count of 40 and an unread count of 3. When the answer
            // carries no ETag, a blank one is stored.
            folderRepository.updateFolderData(folder.id, headers.mails.size, headers.etag ?: "")
            folderRepository.updateFolderUnreadCount(folder.id, headers.mails.count { !it.isSeen })
        }
        return result(response)
    }

    /**
     * The smart-folder path requests the folder's remoteQuery instead of a mails URI. It asks the
     * server for the ids the folder already holds, through GetSmartFolderMessageIdsCommand,
     * instead of deriving them from the header list.
     */
    private fun refreshVirtualFolder(data: RefreshFolderOperationData, accountUuid: String): OperationResult {
        val folder = virtualFolderRepository.getVirtualFolder(data.sourceFolderId)
            ?: return OperationResult.FAILED("No smart folder ${data.sourceFolderId}")
        virtualFolderRepository.updateFolderIsRefreshing(folder.id, true)
        val response = fetchHeaders(accountUuid, folder.remoteQuery, folder.etag)
        val headers = changedHeaders(response)
        if (headers != null) {
            val existingIds = getSmartFolderMessageIdsCommand.execute(accountUuid, folder, null, null).toSet()
            // The calculator returns one change set per folder identifier, and each identifier is
            // resolved to a stored mail folder. When none matches, -1 is passed with only the
            // deletions, so no mails are added or changed under an unknown folder.
            syncChangeSetCalculator.calculateChangeSetForVirtualFolder(folder.remoteUid, folder.id, folder.etag, headers, existingIds)
                .forEach { (folderIdentifier, changeSet) ->
                    // Deletions left over under the smart folder's own uid belong to no real folder.
                    val realFolder = virtualFolderRepository.getMailFolder(accountUuid, folderIdentifier)
                    restMessageHeaderPersister.updateFolder(
                        data.accountId, accountUuid, realFolder?.id ?: -1L, changeSet.messagesToDelete,
                        if (realFolder != null) changeSet.modified else emptyList(),
                        if (realFolder != null) changeSet.new else emptyList(),
                    )
                }
            virtualFolderRepository.updateFolderData(folder.id, headers.mails.size, headers.etag)
            virtualFolderRepository.updateFolderUnreadCount(folder.id, headers.mails.count { !it.isSeen })
        }
        // The sync state is true for a 2xx or 304 answer and false for any other status. On this
        // path it is written after the headers have been handled.
        virtualFolderRepository.updateBaseFolderSyncState(folder.id, response.isSuccessful || response.code() == 304)
        return result(response)
    }

    private fun fetchHeaders(accountUuid: String, mailsUri: String?, eTag: String?) =
        moduleAdapter.get().getMailSyncServiceCommunicator(accountUuid).getMessagesHeaders(mailsUri, null, emptyList(), eTag)

    /** The new header list, or null when nothing changed (304) or the call failed. */
    private fun changedHeaders(response: Response<RestMessagesHeadersListResponse>): RestMessagesHeadersListResponse? =
        if (response.isSuccessful) response.body() else null

    /**
     * A 2xx or a 304 gives SUCCESS. Any other status is logged and becomes FAILED rather than
     * RETRY; for example, a 500 gives FAILED with "Didn't get a successful response: 500".
     */
    private fun result(response: Response<*>): OperationResult =
        if (response.isSuccessful || response.code() == 304) {
            OperationResult.SUCCESS()
        } else {
            Timber.d("Refreshing a folder got response code %d", response.code())
            OperationResult.FAILED("Didn't get a successful response: ${response.code()}")
        }
}
