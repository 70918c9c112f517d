/*
 * Runs a folder refresh operation on the background dispatcher and suspends the caller until it
 * finishes.
 */
package com.meltarix.portal.helper.refresh

import com.meltarix.portal.model.Folder
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperation
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperationData
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** Refreshes a folder of an account from the server, off the main thread. */
class MailRefresherProvider(
    private val refreshFolderOperation: Provider<RefreshFolderOperation>,
    private val backgroundDispatcher: CoroutineDispatcher,
) {
    suspend fun refresh(accountId: Long, folder: Folder) = withContext(backgroundDispatcher) {
        // The operation is taken from the provider on each call; the folder's id and its virtual
        // flag tell it which real or smart folder to refresh.
        refreshFolderOperation.get().execute(RefreshFolderOperationData(folder.folderId, folder.isVirtual, accountId))
    }
}
