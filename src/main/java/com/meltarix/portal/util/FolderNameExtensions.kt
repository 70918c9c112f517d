package com.meltarix.portal.util

import com.meltarix.portal.android.mail.types.FolderTypes

/** One Inbox categories are named with a leading "#". */
fun String.addHashtagIfSmartInboxType(folderType: Int): String =
    if (FolderTypes.isSmartInboxFolderType(folderType)) "#$this" else this
