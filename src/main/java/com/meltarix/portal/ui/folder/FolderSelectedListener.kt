package com.meltarix.portal.ui.folder

import com.meltarix.portal.model.Folder

/**
 * Told when the user picks a folder (in the drawer or a category row) to open.
 */
interface FolderSelectedListener {

    fun onFolderSelected(accountId: Long, folder: Folder, folderType: Int)
}
