package com.meltarix.portal.helper

/** [FolderHelper]'s lookups as an object that can be handed in. */
class FolderHelperWrapper {

    fun getFolderServiceType(folderId: Long): Int = FolderHelper.getFolderServiceType(folderId)
}
