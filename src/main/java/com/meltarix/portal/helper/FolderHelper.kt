package com.meltarix.portal.helper

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder

object FolderHelper {

    /** Inbox ads are shown in the inbox (0) and in the account's own folders (6). */
    @JvmStatic
    fun isInboxAdAllowed(folderType: Int): Boolean = folderType == 0 || folderType == 6

    /** The type of the stored folder [folderId], -1 for none. */
    @JvmStatic
    fun getFolderServiceType(folderId: Long): Int =
        ComponentProvider.getApplicationComponent().folderRepository().getMailFolder(folderId)?.type ?: -1

    /** The type of the stored folder or smart folder [folder] points at, -1 for none. */
    @JvmStatic
    fun getFolderType(folder: Folder?): Int = when {
        folder == null -> -1
        folder.isVirtual -> ComponentProvider.getApplicationComponent().virtualFolderRepository().getVirtualFolder(folder)?.folderType ?: -1
        else -> getFolderServiceType(folder.folderId)
    }
}
