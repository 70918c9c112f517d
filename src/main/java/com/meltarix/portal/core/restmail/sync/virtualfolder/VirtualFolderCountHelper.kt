package com.meltarix.portal.core.restmail.sync.virtualfolder

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.core.restmail.sync.BaseVirtualFolderSync
import com.meltarix.portal.core.restmail.sync.virtualfolder.folders.VirtualFolder
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.model.Folder
import com.meltarix.portal.network.MailCommunicatorProvider
import dagger.Reusable
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Message count and accumulation
 */
@Reusable
class VirtualFolderCountHelper(
        private val mailCommunicatorProvider: MailCommunicatorProvider,
        private val folderRepository: FolderRepository,
	private val virtualFolderRepository: VirtualFolderRepository,
        private val preferences: Preferences,
        private val virtualFolderSyncs: Map<String, @JvmSuppressWildcards BaseVirtualFolderSync>,
        private val virtualFolders: Map<Int, @JvmSuppressWildcards VirtualFolder>
) {

    /**
     * Requests the message counts of all virtual folders in parallel.
     *
     * This function blocks the current thread.
     */
    @Throws(InterruptedException::class)
    fun requestMessageCounts(account: Account): Map<String, VirtualFolderCounts> =
            runBlocking {
                // All launched jobs fill this map. It is read only after joinAll, then copied so
                // the returned map no longer changes.
                val virtualFolderCountsMap = mutableMapOf<String, VirtualFolderCounts>()
                // One communicator is shared by every folder count.
                val mailCommunicator =
                        mailCommunicatorProvider.getMailCommunicator(account.uuid)

                // One coroutine runs per registered sync. Launched children run on the runBlocking
                // thread unless they switch dispatcher.
                virtualFolderSyncs.entries.map { entry ->
                    launch {
                        countVirtualFolder(
                                entry = entry,
                                account = account,
                                mailCommunicator = mailCommunicator,
                                countMap = virtualFolderCountsMap
                        )
                    }
                }.joinAll()

                virtualFolderCountsMap.toMap()
            }

    /**
     * Get related virtual folders.
     *
     * @param accountId account ID for which to get related virtual folders.
     * @param mail mail for which to get related virtual folders.
     * @param folderType Which folder type the mail is currently in.
     */
    fun getRelatedVirtualFoldersCombined(
            accountId: Long,
            mail: Mail,
            folderType: Int
    ): List<Folder> {
        // This is currently the same as the smart-folder list.
        return getRelatedSmartFolders(accountId, mail, folderType)
    }

    /**
     * Returns the virtual folders the mail is linked to, or an empty list for excluded folder types
     * and unknown accounts.
     *
     * @param accountId account ID for which to get related virtual folders.
     * @param mail mail for which to get related virtual folders.
     * @param localFolderType local folder type
     */
    private fun getRelatedSmartFolders(accountId: Long, mail: Mail, localFolderType: Int): List<Folder> {
        // Mails in local folder types 5, 3 and 2 are never linked to virtual folders.
        if (listOf(5, 3, 2).contains(localFolderType)) {
            return emptyList()
        }
        // An unknown account yields an empty list without querying cross-references.
        return if (preferences.getAccount(accountId) != null) {
	    // Each cross-reference becomes a folder handle built from its virtual folder id.
	    virtualFolderRepository.getXrefsForMail(mail.id.toLong()).orEmpty().map { 
		Folder.withFolderId(it.virtualFolderId, true) 
	    }
        } else {
            emptyList()
        }
    }
}
