/*
 * Builds the folder rows for an account's one-inbox view from its virtual folders.
 * getMailListFolders reads the account flags and keeps only folders whose converted type is in a
 * fixed list. It turns each one into a MailListFolderItem and sorts the result with
 * VirtualFolderTypeComparator. Each folder is first asked for mails since its last visit; only
 * when none return is a second query made to collect read senders, and the category navigation new
 * label is set to match.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.maillist.view.CategoryNavigationHelper

class OneInboxMailListRepo(
    private val virtualFolderRepository: VirtualFolderRepository,
    private val preferences: Preferences,
    private val categoryNavigationHelper: CategoryNavigationHelper
) {

    /**
     * Matched against the type after convertSmartFolderTypeToFolderType, not against the raw
     * entity type.
     */
    private val listOfSmartInboxFolderTypes =
        listOf(10, 14, 11, 17)

    fun getMailListFolders(accountId: Long): List<MailListFolderItem> {
        // The !! throws NullPointerException when no account has this id.
        val account = preferences.getAccount(accountId)
        // Rows are built whether or not all three flags hold; a false value makes the view holder
        // render them at zero size.
        val isOneInboxVisible = account!!.isOneInboxActive &&
            account.isOneInboxChosen &&
            account.isCategoryNavigationExpanded
        val smartInboxFolders = getVirtualSmartInboxFolders(account)
        val mailListFolderItems = convertVirtualFolders(smartInboxFolders, isOneInboxVisible)
        return mailListFolderItems.sortedWith(VirtualFolderTypeComparator.virtualFolderComparator)
    }

    private fun convertVirtualFolders(
        smartInboxFolders: List<VirtualFolderEntity>,
        isOneInboxVisible: Boolean
    ): List<MailListFolderItem> {
        // Sized to the folder count, since exactly one item is added per folder.
        val oneInboxFolderItems = ArrayList<MailListFolderItem>(smartInboxFolders.size)
        for (virtualFolderEntity in smartInboxFolders) {
            val newMails: List<MailListEntity> = virtualFolderRepository.getMails(
                virtualFolderEntity, virtualFolderEntity.lastVisit, true
            )
            // One entry per new mail, so a sender with two new mails appears twice.
            val newMailsSenders = newMails.map { it.sender }

            // New-mail items carry an empty read list and the internalDate of the first returned
            // mail; read items carry date 0 and no new senders.
            val mailListFolderItem = if (newMailsSenders.isNotEmpty()) {
                MailListFolderItem(
                    virtualFolderEntity.id,
                    FolderTypes.convertSmartFolderTypeToFolderType(virtualFolderEntity.type),
                    virtualFolderEntity.name,
                    newMailsSenders,
                    newMails[0].internalDate,
                    emptyList(),
                    isOneInboxVisible,
                    true
                )
            } else {
                // Passes 0 where the new-mail query passed lastVisit.
                val readMails = virtualFolderRepository.getMails(virtualFolderEntity, 0)
                val readMailsSenders = readMails.map { it.sender }
                MailListFolderItem(
                    virtualFolderEntity.id,
                    FolderTypes.convertSmartFolderTypeToFolderType(virtualFolderEntity.type),
                    virtualFolderEntity.name,
                    emptyList(),
                    0,
                    readMailsSenders,
                    isOneInboxVisible,
                    true
                )
            }
            ///Set the new label
            categoryNavigationHelper.setNewLabelVisibility(
                Folder.withFolderId(
                    mailListFolderItem.folderId, true
                ),
                mailListFolderItem.newMailsSenders.isNotEmpty()
            )
            // The new label is set for every folder on each call, and turned off when the folder
            // has no new senders.
            oneInboxFolderItems.add(mailListFolderItem)
        }
        return oneInboxFolderItems
    }

    private fun getVirtualSmartInboxFolders(account: Account): List<VirtualFolderEntity> {
        val accountUuid = account.uuid
        val allVirtualFolders = virtualFolderRepository.getVirtualFolders(accountUuid)
        // The filter keeps repository order; the final order comes from the sort in
        // getMailListFolders.
        return allVirtualFolders.filter { listOfSmartInboxFolderTypes.contains(FolderTypes.convertSmartFolderTypeToFolderType(it.type)) }
    }
}
