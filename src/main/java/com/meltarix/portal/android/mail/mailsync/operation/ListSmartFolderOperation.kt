/*
 * Refreshes an account's folder list from the mail backend and stores it, splitting it by the
 * virtual attribute. Regular folders go to the module adapter along with the special folders
 * detected among them. Virtual folders are diffed into the repository. The stored folder ETag is
 * sent with the request, so an unchanged list comes back as 304 and counts as success. Any
 * exception is mapped to FAILED or RETRY instead of being thrown.
 */
package com.meltarix.portal.android.mail.mailsync.operation

import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.data.Folders
import com.meltarix.portal.android.mail.mailsync.data.toFolderEntity
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.operationqueue.OperationResult
import dagger.Lazy
import dagger.Reusable
import java.io.IOException
import timber.log.Timber

@Reusable
class ListSmartFolderOperation(
    private val moduleAdapter: Lazy<MailSyncModuleAdapter>,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val specialFolderDetector: SpecialFolderDetector
) {

    fun listFolders(accountUUid: String): OperationResult {
        return try {
            val adapter = moduleAdapter.get()
            val response = adapter.getMailSyncServiceCommunicator(accountUUid)
                .getFolders(adapter.getFoldersEtag(accountUUid))
            if (response.isSuccessful) {
                val folderResponse = response.body()!!
                // A missing body or ETag header throws NullPointerException here, and the last
                // catch turns that into RETRY.
                val responseEtag = response.headers()["ETag"]!!

                val listVirtualFolders = folderResponse.folders.filter { it.attribute.virtual }

                val listRegularFolders = folderResponse.folders.filterNot { it.attribute.virtual }

                adapter.saveSpecialFolders(accountUUid, specialFolderDetector.detectSpecialFolders(listRegularFolders))
                adapter.persistNonVirtualFolders(accountUUid, listRegularFolders)
                persistVirtualFolders(accountUUid, listVirtualFolders)

                // The ETag is saved only after all three persist steps. If one of them throws, the
                // old ETag stays and the next call fetches the full list again instead of
                // receiving 304.
                adapter.saveFoldersEtag(accountUUid, responseEtag)
                adapter.refreshSpamSetting(accountUUid)
                OperationResult.SUCCESS()
            } else {
                // 304 lies outside 2xx, so isSuccessful is false. It means the list has not
                // changed since the ETag that was sent, so there is nothing to persist.
                if (response.code() == 304) {
                    OperationResult.SUCCESS()
                } else {
                    OperationResult.FAILED("Didn't get a successful response")
                }
            }
        } catch (e: RequestException) {
            // A RequestException caused by an IOException or a LoginException gives RETRY; any
            // other cause gives FAILED.
            if (isFatalRequestException(e)) {
                OperationResult.FAILED("Failed: Unable to get ETAG", e)
            } else {
                OperationResult.RETRY(
                    "Retry: Unable to get ETAG",
                    e,
                    OperationHelper.shouldScheduleForInternet(e)
                )
            }
        } catch (e: Exception) {
            // Every other exception is retried, including the NullPointerException from a missing
            // body or ETag.
            Timber.d(e, "Couldn't refresh all Folders")
            OperationResult.RETRY(
                "Couldn't refresh all Folders",
                e,
                OperationHelper.shouldScheduleForInternet(e)
            )
        }
    }

    /**
     * Stored folders are matched to server folders by remoteUid against virtualFolderIdentifier.
     * Each server folder gets its index in the server list and keeps its stored lastSynced, or 0
     * if it is new. For example, with stored A and B and server list B and C, C is inserted, B is
     * updated and A is deleted.
     */
    fun persistVirtualFolders(accountUUid: String, virtualFolders: List<Folders>) {
        val virtualFolderInRoomDB = virtualFolderRepository.getVirtualFolders(accountUUid)
        val accountId = moduleAdapter.get().getAccountId(accountUUid)
        // If two stored rows share a remoteUid, toMap keeps the last one.
        val virtualFolderPairs = virtualFolderInRoomDB.map { it.remoteUid to it }.toMap()
        val virtualFolderUuids = virtualFolders.map { it.virtualFolderIdentifier }.toSet()

        val virtualFolderListFromServer = virtualFolders
            .mapIndexed { index, folders ->
                toFolderEntity(
                    folders,
                    accountUUid,
                    accountId,
                    virtualFolderPairs[folders.virtualFolderIdentifier]?.lastSynced ?: 0,
                    index.toLong()
                )
            }
        val newVirtualFolders = virtualFolderListFromServer.filter { !virtualFolderPairs.containsKey(it.remoteUid) }
        val updateVirtualFolders = virtualFolderListFromServer.filter { virtualFolderPairs.containsKey(it.remoteUid) }
        val deleteVirtualFolders = virtualFolderInRoomDB.filter { !virtualFolderUuids.contains(it.remoteUid) }

        virtualFolderRepository.insertOrUpdateFolders(newVirtualFolders)
        virtualFolderRepository.updateFolders(accountUUid, updateVirtualFolders)
        virtualFolderRepository.deleteFolders(deleteVirtualFolders.map { it.remoteUid })
    }

    private fun isFatalRequestException(e: RequestException): Boolean {
        val cause = e.innerException

        return !(cause is IOException || cause is LoginException)
    }
}
