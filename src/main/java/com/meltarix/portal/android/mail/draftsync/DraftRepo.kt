/*
 * Turns an account id into a live list of its drafts folder's mails, resolving the folder first
 * and then following the mail query.
 */
package com.meltarix.portal.android.mail.draftsync

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailListEntity
import dagger.Lazy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/** The drafts of an account: the mails of its drafts folder. */
class DraftRepo(private val mailDatabase: Lazy<MailDatabase>) {

    /**
     * A cold flow: the folder is looked up again on each collect.
     */
    fun getDraftsFlow(accountId: Long): Flow<List<MailListEntity>> = flow {
        // An account without a drafts folder gives -1 here instead of null.
        val draftsFolderId = mailDatabase.get().folderDao().getFolderId(accountId, DRAFTS) ?: -1L
        emitAll(mailDatabase.get().mailDao().getVisibleMailsByFolderIdFlow(draftsFolderId, BOTH, BOTH, BOTH))
    }

    private companion object {
        const val DRAFTS = 1
        val BOTH = listOf(true, false)
    }
}
