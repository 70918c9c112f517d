package com.meltarix.portal.android.mail.types

/**
 * Folder types: 0 inbox, 1 drafts, 2 sent, 3 trash, 4 outbox, 5 spam, 6 any other folder,
 * 9 favourites; 10 and up are the smart (virtual) folders the server sorts mails into.
 */
object FolderTypes {

    /** Smart-folder type to the smart folder's name on the server. */
    @JvmField
    val FOLDER_TYPE_TO_NAME: Map<Int, String> = mapOf(
        10 to "newsletter",
        11 to "shopping",
        12 to "general",
        14 to "social",
        17 to "contracts",
    )

    /** The types of the real (non-smart) folders. */
    @JvmStatic
    fun getNonSmartInboxFolderTypes(): Set<Int> = (0..9).toSet()

    @JvmStatic
    fun isVirtualFolderType(folderType: Int): Boolean = folderType in FOLDER_TYPE_TO_NAME

    /** The One Inbox categories the smart inbox sorts mails into (an object array, for Java's Arrays.asList). */
    @JvmField
    val SMART_INBOX_FOLDERS: Array<Int> = arrayOf(10, 11, 14, 17)

    /** The folders the unified inbox shows: every account's inbox. */
    @JvmField
    val UNIFIED_INBOX_FOLDERS: IntArray = intArrayOf(0)

    @JvmStatic
    fun isSmartInboxFolderType(folderType: Int): Boolean = folderType in SMART_INBOX_FOLDERS

    /** Drafts (1) and the outbox (4) are edited or sent, not swiped away. */
    @JvmStatic
    fun isSwipeEnabledFolder(folderType: Int): Boolean = folderType != 1 && folderType != 4

    /** Deleting in trash (3) or spam (5) removes a mail for good; elsewhere it goes to the trash. */
    @JvmStatic
    fun isDeletionUndoable(folderType: Int): Boolean = folderType != 3 && folderType != 5

    /** The folder type of a smart folder from its server type name; 16 for an unknown one. */
    @JvmStatic
    fun convertSmartFolderTypeToFolderType(type: String): Int =
        FOLDER_TYPE_TO_NAME.entries.firstOrNull { it.value == type }?.key ?: 16
}
