package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.types.FolderTypes

/** Names of folders as the mail list's pixels label them. */
object MailListTrackerHelper {

    private val labels = mapOf(0 to "inbox", 1 to "drafts", 2 to "sent", 3 to "trash", 4 to "outbox", 5 to "spam", 9 to "favorites")

    /** The unified account (-100) and the unified inbox type (-1) are "unifiedinbox". */
    fun folderTypeToPixelLabel(folderType: Int, accountId: Long): String = when {
        accountId == -100L || folderType == -1 -> "unifiedinbox"
        else -> labels[folderType] ?: FolderTypes.FOLDER_TYPE_TO_NAME[folderType] ?: "other"
    }
}
