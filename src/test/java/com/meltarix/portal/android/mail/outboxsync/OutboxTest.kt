/*
 * Tests the outbox repository, its database observer and the outbox sync worker against a local
 * mail backend stub on port 8089, under Robolectric. Each test instance adds an account, sets up
 * WorkManager with a synchronous executor, registers the account with the stub, and seeds a sent
 * folder, a user folder and one mail. The stub is stopped after each test. Repository and DAO
 * calls run on a separate thread through background, while waitFor drives the main looper so that
 * workers and observer callbacks can run. The tests check listing and deletion, when the observer
 * is told of changes, and the worker moving outbox and legacy-outbox mails into the sent folder.
 */
package com.meltarix.portal.android.mail.outboxsync

import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperationData
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.MailBackendStub

@RunWith(RobolectricTestRunner::class)
class OutboxTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val component = ComponentProvider.getApplicationComponent()
    private val db = component.mailDatabase()
    private val repo = component.outboxRepo()
    private val login = "anna@localhost"
    /**
     * Field initialisers run top to bottom, so the stub is already listening when the account
     * below is created and seeded.
     */
    private val stub = MailBackendStub(8089).apply { start() }
    /**
     * The apply block runs on the new account: it takes the access token the stub issues, saves
     * the account, then seeds the stub with the folders and the mail the worker test expects.
     */
    private val account = runBlocking { component.moduleHost().addAccount(login) }.apply {
        // With a synchronous executor, a worker runs as soon as it is released, so the test can
        // wait on its state instead of on a thread pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        accessToken = stub.addAccount(login)
        component.preferences.saveAccount(this)
        stub.addFolder(login, "SENT", "Sent", "SENT")
        stub.addFolder(login, "Old", "Old", "USER")
        stub.addMail(login, "Old", "Legacy", login, 1000)
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Runs the block on a fresh single thread and blocks on get(), so a failed assertion inside
     * comes back as an ExecutionException and still fails the test.
     */
    private fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    private fun mail(subject: String, to: String = "bob@localhost") =
        OutboxMailRepresentation(accountId = account.id, from = login, to = to, subject = subject, body = "Hi", date = 5)

    /**
     * The unique work name carries the account id, so account 3 reads the infos of
     * "outbox_sync_3"; get() blocks until WorkManager answers.
     */
    private fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("outbox_sync_${account.id}").get()

    private fun subjects() = repo.getMails(account.id).map { it.subject }

    // Runs the main looper (WorkManager starts workers there, the observer is told there) until done.
    private fun waitFor(step: () -> Unit = {}, done: () -> Boolean) {
        // Up to 500 rounds, each sleeping 10 ms, gives roughly five seconds; step runs after each
        // idle and before done is checked, so it can sample state once per round.
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); step(); if (done()) return; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    @Test
    fun outboxSavesListsAndDeletesOnlyMailsNotBeingSent() {
        background {
            repo.saveMail(mail("One"), listOf(OutboxAttachmentRepresentation("a.txt", "text/plain", "file:///a.txt")))
            repo.saveMail(mail("Two"), emptyList())
            // Only the mail saved with an attachment reports hasAttachments.
            assertEquals(listOf("One" to true, "Two" to false), repo.getMails(account.id).map { it.subject to it.hasAttachments })
            // The flow's first emission must equal the plain list.
            assertEquals(repo.getMails(account.id), runBlocking { repo.getMailsFlow(account.id).first() })
            val ids = repo.getMails(account.id).map { it.id }
            // Marking the first mail as sending protects it from the deletions below.
            db.outboxDao().setSending(ids[0], true)
            // An account id that does not match deletes nothing, even though the mail ids match.
            repo.deleteMailsNotCurrentlyGettingSend(ids.toSet(), account.id + 1)
            assertEquals(listOf("One", "Two"), subjects())
            // With the right account, only the mail that is not being sent is removed.
            repo.deleteMailsNotCurrentlyGettingSend(ids.toSet(), account.id)
            assertEquals(listOf("One"), subjects())
            // areMailsInOutbox answers per account: it is true for this account and false for the
            // next id.
            assertTrue(runBlocking { repo.areMailsInOutbox(account.id) && !repo.areMailsInOutbox(account.id + 1) })
        }
        // Each save queued a sending, waiting for the network.
        assertEquals(setOf(State.ENQUEUED, State.BLOCKED), work().map { it.state }.toSet())
    }

    @Test
    fun observerIsToldOfChangesButNotOfEqualContent() {
        var updates = 0
        // The observer is expected to get one onUpdate for the current content before any change
        // is made, which the first waitFor checks.
        repo.getOutboxMailsUpdatesFlow(object : OutboxDbObserver {
            override fun onUpdate() { updates++ }
            // Any error reported to the observer fails the test at once.
            override fun onError() = throw AssertionError()
        })
        waitFor { updates == 1 }
        background { repo.saveMail(mail("One"), emptyList()) }
        waitFor { updates == 2 }
        // Sets the sending flag to false on a mail that was just saved, which the test expects to
        // leave the content unchanged.
        background { db.outboxDao().setSending(repo.getMails(account.id)[0].id, false) }
        // The sleep gives a wrongly sent update time to arrive, and waitFor { true } then idles
        // the looper once to deliver it.
        Thread.sleep(300)
        waitFor { true }
        assertEquals(2, updates)
    }

    @Test
    fun workerSendsOutboxAndLegacyOutboxIntoSentShowingItsNotificationForASecond() {
        // The attachment is a real temp file, passed below as a file URI, so the worker has
        // content to upload.
        val file = File.createTempFile("att", ".txt").apply { writeText("attached") }
        val old = background {
            // Listing the folders copies the stub's folders into the database, so "Old" can be
            // looked up by name.
            component.listSmartFolderOperation().listFolders(account.uuid)
            val old = db.folderDao().getFolderByName(account.id, "Old")!!
            // Refreshing pulls the seeded "Legacy" mail into the local "Old" folder before the
            // folder is turned into a legacy outbox.
            component.refreshFolderOperation().execute(RefreshFolderOperationData(old.id, false, account.id))
            db.openHelper.writableDatabase.execSQL("UPDATE folder SET type = 4 WHERE id = ?", arrayOf(old.id)) // legacy outbox
            repo.saveMail(mail("Hello"), listOf(OutboxAttachmentRepresentation("a.txt", "text/plain", file.toURI().toString())))
            // An empty recipient makes the server refuse this mail.
            repo.saveMail(mail("Nobody", to = ""), emptyList())
            old
        }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification id is derived from the account number, for example account number 3
        // gives 30002.
        val id = account.accountNumber * 10000 + 2
        val shown = mutableListOf<Long>()
        // Each save queued a sending, but only one is ENQUEUED and the other BLOCKED, so only the
        // enqueued one is released here.
        val first = work().single { it.state == State.ENQUEUED }.id
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(first)
        // Each round that sees the notification records a timestamp, so the first and last entries
        // bound how long it was visible.
        waitFor({ if (notifications.getNotification("outbox_sync", id) != null) shown += System.currentTimeMillis() }) {
            work().single { it.id == first }.state == State.SUCCEEDED
        }
        // At least 900 ms between the first and last sighting means the notification stayed up for
        // about a second.
        assertTrue(shown.last() - shown.first() >= 900)
        assertEquals(null, notifications.getNotification("outbox_sync", id))
        background {
            // The server refused the mail without recipients: it stays, not marked as being sent.
            assertEquals(listOf("Nobody" to false), repo.getMails(account.id).map { it.subject to it.isSending })
            // The legacy outbox folder is emptied once its mail has been sent.
            assertTrue(db.mailDao().getMails(old.id).isEmpty())
            // The folder looked up with 2 is treated as the sent folder; refreshing it from the
            // stub brings the sent mails into the database.
            val sent = db.folderDao().getFolder(account.id, 2)!!
            component.refreshFolderOperation().execute(RefreshFolderOperationData(sent.id, false, account.id))
            val mails = db.mailDao().getMails(sent.id)
            // Both the legacy mail and the new outbox mail end up in the sent folder.
            assertEquals(setOf("Legacy", "Hello"), mails.map { it.subject }.toSet())
            assertEquals(listOf("a.txt"), db.attachmentDao().getAttachments(mails.single { it.subject == "Hello" }.id).map { it.fileName })
        }
    }
}
