package com.meltarix.portal.android.mail.mailsync.operation

import com.meltarix.portal.android.mail.mailsync.data.Folders

/**
 * Finds the special folders (inbox, drafts, sent, trash, spam) of a folder list by the type the
 * server marks them with. The result maps the app's folder type to the folder's remote id.
 */
class SpecialFolderDetector {

    fun detectSpecialFolders(folders: List<Folders>): Map<Int, String> =
        SERVER_TYPES.mapNotNull { (serverType, folderType) ->
            folders.firstOrNull { it.attribute.folderType.equals(serverType, ignoreCase = true) }
                ?.let { folderType to it.folderIdentifier }
        }.toMap()

    private companion object {
        val SERVER_TYPES = listOf("INBOX" to 0, "DRAFTS" to 1, "SENT" to 2, "TRASH" to 3, "SPAM" to 5)
    }
}
