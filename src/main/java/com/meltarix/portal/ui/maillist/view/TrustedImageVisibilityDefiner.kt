package com.meltarix.portal.ui.maillist.view

import com.meltarix.portal.android.database.room.entities.MailListEntity

/**
 * Decides which rows show the images of a trusted sender: those of the list last collected for a
 * folder whose mail carries a trusted logo.
 */
class TrustedImageVisibilityDefiner {

    @Volatile
    private var visibleMailIds: Set<Long> = emptySet()

    fun onMailListCollect(mailListEntities: List<MailListEntity>, folderId: Long, folderName: String?) {
        visibleMailIds = mailListEntities.filter { !it.trustedLogoId.isNullOrEmpty() }.map { it.id }.toSet()
    }

    fun getVisible(mailId: Long): Boolean = mailId in visibleMailIds
}
