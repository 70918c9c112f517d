/*
 * Checks the operation store around the queue's restore. A refresh that fails for lack of a server
 * stays stored, directly stored operations can be removed, and a later restore leaves only the
 * retried refresh.
 */
package com.meltarix.portal.android.mail.operationqueue

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.model.Folder
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperationData
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OperationStoreTest {

    private val component = ComponentProvider.getApplicationComponent()

    @Test
    fun aRefreshToBeRetriedStaysStoredAndStoredOperationsAreRemovedRestoredAndRun() {
        // Runs on a worker thread and blocks there. Assertion failures come back wrapped by
        // Future.get.
        Executors.newSingleThreadExecutor().submit(::storeRemoveRestore).get()
    }

    private fun storeRemoveRestore() {
        // The queue runs one job at a time: this waits for the restore the app's start queued.
        runBlocking { component.operationQueue().restore().join() }
        val store = component.operationStore()
        val factory = component.operationFactory()
        // No server listens for this account, so the list's refresh of its folder stays stored to be retried.
        val offline = component.preferences.newAccount("anna@localhost", "token")
        // Refreshes folder 8 through the mail list adapter, which leaves its operation in the
        // store.
        runBlocking { MailListModule.adapter.refreshFolder(offline.id, Folder(8, false)) }
        val retried = RefreshFolderOperationData(8, false, offline.id)
        assertEquals(listOf(retried), store.operations.map { it.data })
        val data = listOf(RefreshFolderOperationData(7, true, 99), RefreshFolderOperationData(9, false, 99))
        // Stored directly for account 99, without going through the queue.
        val operations = data.map { store.store(factory.createRefreshFolderOperation(it)) }
        store.remove(operations[1])
        assertEquals(listOf(retried, data[0]), store.operations.map { it.data })

        // After this second restore data[0] is no longer stored, while the retried refresh
        // remains.
        runBlocking { component.operationQueue().restore().join() }
        assertEquals(listOf(retried), store.operations.map { it.data })
    }
}
