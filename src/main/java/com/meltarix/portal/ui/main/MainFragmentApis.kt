package com.meltarix.portal.ui.main

import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.folder.FolderSelectedListener

/** A screen that shows a folder. */
interface FolderIdProvider {
    val currentFolder: Folder
}

/** A screen that shows an account's mails. */
interface AccountIdProvider {
    val currentAccountId: Long
}

interface FolderSelectedListenerProvider {
    fun getFolderSelectedListener(): FolderSelectedListener
}

/** A child of the main fragment that may handle Back itself. */
interface OnBackPressedListener {
    fun onBackPressed(): Boolean
}

/** A child of the main fragment told when the mail tab is selected again. */
interface TabSelectionListener {
    fun onThisTabSelected()
}

/**
 * A folder to open in the main fragment; [hasSpecialFragment] when it has its own screen instead
 * of the mail list (orders, newsletter web view).
 */
data class FolderToOpen(
    val accountId: Long,
    val folder: Folder?,
    val folderType: Int,
    val hasSpecialFragment: Boolean,
)
