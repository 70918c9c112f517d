/*
 * Rebuilds the inbox-ad rows in the mail table for each of an account's ad folders and for each
 * smart category allowed to show ads. Each target is checked against the hidden flag and a
 * preference gate, then reads the ads stored in the Room DAO and removes mail rows for ads that
 * are no longer stored. If ads remain, they are sorted, the folder's existing rows are reduced to
 * timestamped items, and InboxAdMailListInserter merges the two into the list that is written in
 * one transaction. Smart categories share the marker folder id Long.MAX_VALUE, reach their mails
 * through a virtual folder, and get cross-reference rows for the inserted ads.
 */
package com.meltarix.portal.ads.inboxad

import android.content.OperationApplicationException
import android.os.RemoteException
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.mail.mailsync.data.MailSyncRepository
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.types.MailSyncState
import com.meltarix.portal.appmon.AppMonEvents
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.features.SmartCategoriesForInboxAdProvider
import com.meltarix.portal.model.MessageType
import dagger.Reusable
import timber.log.Timber

/**
 * All fields are injected vals, so a reused instance carries no per-call state between refreshes.
 */
@Reusable
class InboxAdDbInserter(
    private val mailRepository: MailRepository,
    private val folderRepository: FolderRepository,
    private val inboxAdMailListInserter: InboxAdMailListInserter,
    private val mailAppMonProxy: MailAppMonProxy,
    private val inboxAdPreferences: InboxAdPreferences,
    private val inboxAdRoomDatabase: InboxAdRoomDatabase,
    private val smartCategoriesForInboxAdProvider: SmartCategoriesForInboxAdProvider,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val mailSyncRepository: MailSyncRepository,
) {

    /**
     * Real ad folders are processed first, each with the default "inbox" category, then every
     * allowed smart category under the marker folder id; each call gates itself.
     */
    fun refreshInboxAds(account: Account) {
        folderRepository.getInboxAdFolderIdsForAccount(account.uuid).forEach { folderId ->
            refreshInboxAdsInMailDB(account, folderId)
        }
        smartCategoriesForInboxAdProvider.getSmartCategoriesAllowedToDisplayAds().forEach {
            // Only the pair of marker id and a non-"inbox" category makes isSmartCategory true, so
            // every check below takes the virtual-folder path.
            refreshInboxAdsInMailDB(account, DEFAULT_FOLDER_ID_FOR_SMART_CATEGORIES, it)
        }
    }

    /**
     * With the default "inbox", real folders read the ads stored under that category.
     */
    private fun refreshInboxAdsInMailDB(account: Account, folderId: Long, smartCategory: String = "inbox") {

        Timber.d("Refresh InboxAds for folder id %s of account %s", folderId, account.uuid)

        // This returns before any removal, so existing ad rows stay as they are and only an
        // app-monitoring event is sent.
        if (mailRepository.areInboxAdsHidden(account.uuid)) {
            mailAppMonProxy.sendEvent(AppMonEvents.INBOX_AD_HIDDEN_WHILE_COPYING)
            return
        }

        // The preference gate also returns before removal, leaving the folder untouched.
        if (!inboxAdPreferences.isInsertInboxAdToMailDbAllowed(account.uuid)) {
            Timber.w("refreshInboxAdsInMailDB not allowed!")
            return
        }

        val inboxAdDao = inboxAdRoomDatabase.inboxAdDao()

        // Kept mutable because it is sorted in place further down.
        val inboxAdsFromApi: MutableList<InboxAdData> = inboxAdDao.getAllInboxAdByAccountUuid(account.uuid, smartCategory).toMutableList()

        Timber.d("Refresh InboxAd amount %s", inboxAdsFromApi.size)

        // Remove inboxAd mails of the folder that are no longer in the list of stored InboxAds
        val allMails = if (isSmartCategory(folderId, type = smartCategory)) {
            // For a smart category, every non-email row linked to its virtual folder is a
            // candidate for removal.
            getAllMailsForSmartCategory(account, smartCategory).filter { MessageType.EMAIL.text != it.mailType }
        } else {
            mailRepository.getInboxAdsByFolder(account.id, folderId)
        }

        // This runs before the empty check, so stale rows are handled even when no ads are stored.
        mailRepository.removeOldInboxAdsForFolder(inboxAdsFromApi, folderId, allMails)

        // Proceed with adding InboxAds to folder only if we have to add any
        try {
            if (inboxAdsFromApi.isNotEmpty()) {
                // Ads are ordered by InboxAdComparator before the merge, which receives them in
                // that order.
                inboxAdsFromApi.sortWith { o1, o2 -> InboxAdComparator.compareInboxAds(o1, o2) }
                // Get all mails to complete the list
                val allMailsToShuffleInboxAdsIn = if (isSmartCategory(folderId, type = smartCategory)) {
                    // This second read comes after the removal above, so it sees only the rows
                    // that remain.
                    getAllMailsForSmartCategory(account, smartCategory)
                } else {
                    mailRepository.getMailsByFolderIdAndAccountUid(folderId, account.uuid)
                }

                // Each row keeps only its timestamp and whether it is an email, which is all the
                // merge needs to place new ads among existing mails and ads.
                val allMailsToShuffleInboxAdsInList = allMailsToShuffleInboxAdsIn.map {
                    val messageType = MessageType.fromString(it.mailType)
                    if (MessageType.EMAIL == messageType) {
                        MailItem(it.internalDate)
                    } else {
                        InboxAdItem(it.internalDate)
                    }
                }.toMutableList()

                // Merge the InboxAds into the list of existing mails by their timestamps
                val allInboxAdItemsToInsert = inboxAdMailListInserter.createListOfInboxAdsAndTimestamp(allMailsToShuffleInboxAdsInList, inboxAdsFromApi)

                insertAdsToMailTable(allInboxAdItemsToInsert, folderId, account, smartCategory)
            }
        } catch (e: OperationApplicationException) {
            // Only these two exceptions are caught; anything else propagates out of
            // refreshInboxAds.
            Timber.e(e, "InboxAd", "failed to add InboxAd ")
        } catch (e: RemoteException) {
            Timber.e(e, "InboxAd", "failed to add InboxAd ")
        }
    }

    /**
     * Builds one MailEntity per merged item, with its internalDate also used as
     * clientSyncTimestamp and the state set to synced, all inside a single runInTransaction block.
     */
    private fun insertAdsToMailTable(allInboxAdItemsToInsert: List<InboxAdItem>, folderId: Long, account: Account, smartCategory: String) {
        mailRepository.runInTransaction {
            val mailEntities = ArrayList<MailEntity>(allInboxAdItemsToInsert.size)
            allInboxAdItemsToInsert.forEach {
                // Every item must carry an inboxAd, otherwise the !! below throws a
                // NullPointerException that neither catch block handles.
                val mailEntity = MailEntity(
                    0L,
                    // folder type 6 gets the "unknown_" prefix
                    uid = (if (folderRepository.getMailFolder(folderId)?.type == 6) {
                        "unknown_"
                    } else {
                        ""
                    }) + it.inboxAd!!.uuid,
                    folderId = folderId,
                    accountUuid = account.uuid,
                    accountId = account.id,
                    null,
                    "",
                    null,
                    null,
                    null,
                    null,
                    null,
                    internalDate = it.internalDate,
                    clientSyncTimestamp = it.internalDate,
                    null,
                    false,
                    "",
                    null,
                    null,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    syncState = MailSyncState.SYNCED.ordinal,
                    true,
                    true,
                    0,
                    null,
                    null,
                    true,
                    null,
                    null,
                    false,
                    1,
                    1,
                    null,
                    null,
                    false,
                    false,
                    true,
                    type = it.inboxAd.type.text,
                )
                mailEntities.add(mailEntity)
            }
            // The returned ids are mapped one to one into cross-reference rows below.
            val mailIds = mailRepository.insertList(mailEntities)
            if (isSmartCategory(folderId, type = smartCategory)) {
                val virtualFolderId = virtualFolderRepository.getVirtualFolderId(account.id, smartCategory)
                // If the category has no virtual folder, the ads are still inserted but are not
                // linked to it.
                virtualFolderId?.let {
                    val mailVirtualFolderXRefs = mailIds.map { id ->
                        MailVirtualFolderXRefEntity(
                            mailId = id,
                            virtualFolderId = it,
                        )
                    }
                    mailSyncRepository.insertOrUpdateXRefs(mailVirtualFolderXRefs)
                }
            }
        }
    }

    /**
     * Example: (Long.MAX_VALUE, "social") gives true, (Long.MAX_VALUE, "inbox") gives false, and
     * (42, "social") gives false.
     */
    private fun isSmartCategory(folderId: Long, type: String): Boolean {
        return folderId == DEFAULT_FOLDER_ID_FOR_SMART_CATEGORIES && type != "inbox"
    }

    private fun getAllMailsForSmartCategory(account: Account, smartCategory: String): List<MailEntity> {
        val virtualFolderId = virtualFolderRepository.getVirtualFolderId(account.id, smartCategory)
        // Resolves the category to its virtual folder, then to the mail ids linked to it, then
        // loads those rows for the account.
        val mailIds = mailSyncRepository.getMailsIdForVirtualFolderId(virtualFolderId)
        return mailRepository.getMailsByIds(account.uuid, mailIds)
    }

    companion object {
        /**
         * Used as a marker folder id for smart categories instead of a real folder.
         */
        const val DEFAULT_FOLDER_ID_FOR_SMART_CATEGORIES: Long = Long.MAX_VALUE
    }
}
