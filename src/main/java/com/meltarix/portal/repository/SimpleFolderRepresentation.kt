package com.meltarix.portal.repository

import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.mail.maillist.data.FolderRepresentation

/** A stored folder as the list shows it; a smart folder is told by its type unless [isVirtual] is given. */
@Suppress("FunctionName")
fun SimpleFolderRepresentation(
    folderId: Long,
    folderType: Int,
    isRefreshing: Boolean,
    name: String = "",
    lastSynced: Long = 0L,
    expiryDays: Int = 0,
    isVirtual: Boolean = FolderTypes.isVirtualFolderType(folderType),
): FolderRepresentation =
    FolderRepresentation(folderId, isVirtual, folderType, name, isRefreshing, lastSynced, expiryDays)
