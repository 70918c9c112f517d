package com.meltarix.portal.helper

import com.meltarix.portal.injection.ComponentProvider

object FolderHelper {

    /** Inbox ads are shown in the inbox (0) and in the account's own folders (6). */
    @JvmStatic
    fun isInboxAdAllowed(folderType: Int): Boolean = folderType == 0 || folderType == 6

    /** The type of the stored folder [folderId], -1 for none. */
    @JvmStatic
    fun getFolderServiceType(folderId: Long): Int =
        ComponentProvider.getApplicationComponent().folderRepository().getMailFolder(folderId)?.type ?: -1
}
