package com.meltarix.portal.helper

object FolderHelper {

    /** Inbox ads are shown in the inbox (0) and in the account's own folders (6). */
    @JvmStatic
    fun isInboxAdAllowed(folderType: Int): Boolean = folderType == 0 || folderType == 6
}
