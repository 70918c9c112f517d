package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.model.Folder
import timber.log.Timber

/**
 * Loads the given folder, or the account's default folder when the given one has no valid id,
 * and refreshes it if it differs from the currently selected folder.
 *
 * @param accountChanged true to always select the folder and account in the drawer
 */
internal suspend fun MailListFragmentViewModel.loadFolder(folder: Folder, accountChanged: Boolean) {
    try {
        // Ids of zero or below count as invalid, so the account's default folder is loaded
        // instead.
        val folderToLoad = if (folder.folderId > 0) {
            folder
        } else {
            getDefaultFolder(accountId)
        }

        if (shouldSetFolderInDrawer(folderToLoad) || accountChanged) {
            mailListModuleAdapter.setSelectedFolderAndAccountInDrawer(folderToLoad, accountId)
        }

        // Perform actual folder refresh only if the folder actually changed! Compared before the
        // new flows can select the folder.
        val hasFolderChanged = selectedFolder?.id != folderToLoad.folderId
        // A virtual and a real folder with the same id still count as a change.
        val hasVirtualFolderChanged = selectedFolder?.isVirtual != folderToLoad.isVirtual

        // Flows are set up on every call, even when no refresh follows.
        setupFlows(accountId, folderToLoad)

        if (hasFolderChanged || hasVirtualFolderChanged) {
            refreshFolder(folderToLoad)
        }

        mailListModuleAdapter.updateLastVisitDateOfFolder(accountId, folderToLoad)
    } catch (exception: Exception) {
        // Failures are only logged; earlier steps such as the drawer update stay applied.
        Timber.w(exception, "couldn't load folder")
    }
}
