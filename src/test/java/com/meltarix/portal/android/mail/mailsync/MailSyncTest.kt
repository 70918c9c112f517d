/*
 * Exercises the mail sync layer against a local backend stub on port 8089. Each test seeds the
 * stub with one account, three folders, one smart folder and three mails, then registers the
 * account in preferences with the stub's token. It then calls operations from the app component
 * and asserts what ends up in the Room database. Folder listing has to run before header fetching
 * or refresh, because those read their folders back from the database. Database work runs on a
 * worker thread through background, and tearDown stops the stub so the next test can start a fresh
 * one.
 */
package com.meltarix.portal.android.mail.mailsync

import android.accounts.AccountManager
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.mail.mailsync.exception.ResponseCodeException
import com.meltarix.portal.android.mail.mailsync.response.Content
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount
import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCounts
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.network.responses.RestFolderResponse
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperationData
import de.web.mobile.android.mail.R
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.MailBackendStub

@RunWith(RobolectricTestRunner::class)
class MailSyncTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val component = ComponentProvider.getApplicationComponent()
    /**
     * A getter rather than a stored value, so each access asks the component for the database
     * again.
     */
    private val db get() = component.mailDatabase()
    /**
     * Every stub call and the preferences account are keyed on this login, which ties the seeded
     * server data to the app account.
     */
    private val login = "anna@localhost"
    private lateinit var stub: MailBackendStub
    private lateinit var account: Account
    /**
     * Kept so tests can change or remove these two mails on the stub and find their stored rows
     * with stored.
     */
    private lateinit var hello: MailBackendStub.Mail
    private lateinit var week: MailBackendStub.Mail

    @Before
    fun setUp() {
        stub = MailBackendStub(8089).apply { start() }
        // The returned token is what the app account is created with at the end of setUp, so the
        // app's requests authenticate against the stub.
        val token = stub.addAccount(login)
        stub.addFolder(login, "INBOX", "Inbox", "INBOX")
        stub.addFolder(login, "SENT", "Sent", "SENT")
        stub.addFolder(login, "Trips", "Trips", "USER")
        stub.addSmartFolder(login, "nl", "Newsletter", "newsletter")
        // Hello and Week are both tagged with the smart folder nl. Hello stays unread and gets one
        // attachment, Week is marked seen, and Booking sits in Trips without a smart folder.
        hello = stub.addMail(login, "INBOX", "Hello", "bob@localhost", 1000, "nl")
        // The content type carries a charset parameter. The first test expects only text/plain to
        // be stored, so the persister drops the parameter.
        stub.changeMail(login, hello.id) { it.attachments.add(MailBackendStub.Attachment("a.txt", "text/plain; charset=utf-8", 12, false)) }
        week = stub.addMail(login, "INBOX", "Week", "news@localhost", 2000, "nl")
        stub.changeMail(login, week.id) { it.seen = true }
        stub.addMail(login, "Trips", "Booking", "travel@localhost", 3000)
        account = component.preferences.newAccount(login, token)
    }

    @After
    fun tearDown() = stub.stop()

    // Room keeps the main thread free of queries, as the app's workers do.
    private fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Returns an OperationResult, which tests match against SUCCESS, FAILED or RETRY.
     */
    private fun listFolders() = component.listSmartFolderOperation().listFolders(account.uuid)

    /**
     * Fetches the headers of every stored folder from its mailsUri with no filters and inserts
     * them into that folder. A response without a body fails here on the non-null assertion.
     */
    private fun fetchAll() = db.folderDao().getAllByAccountSorted(account.uuid).forEach { folder ->
        val headers = MailSyncModule.adapter.getMailSyncServiceCommunicator(account.uuid)
            .getMessagesHeaders(folder.mailsUri, null, emptyList(), null).body()!!.mails
        component.restMessageHeaderPersister().insertMailsToFolder(account.id, account.uuid, folder.id, headers)
    }

    /**
     * The stub's mails are stored under the relative remote uid ../../Mail/<id>. This returns null
     * once the row is gone, which the refresh test relies on.
     */
    private fun stored(mail: MailBackendStub.Mail) = db.mailDao().getMailByRemoteId(account.uuid, "../../Mail/${mail.id}")

    /**
     * Builds a minimal header whose uri doubles as its subject, always attributed to INBOX, with
     * the given date.
     */
    private fun header(uid: String, date: Long) =
        RestMessageHeaderResponse(mailURI = uid, attribute = RestMessageHeaderResponse.Attribute(date, "INBOX", subject = uid))

    @Test
    fun listFoldersThenHeadersLeaveTheServersFoldersAndMailsInTheDatabase() = background {
        assertTrue(listFolders() is OperationResult.SUCCESS)
        val folders = db.folderDao().getAllByAccountSorted(account.uuid)
        // Only real folders land in the folder table, in the sorted order shown. The smart folder
        // nl is kept apart and read from the virtual folder repository below.
        assertEquals(listOf("INBOX" to 0, "SENT" to 2, "Trips" to 6), folders.map { it.remoteFolderUid to it.folderType })
        val smart = component.virtualFolderRepository().getVirtualFolders(account.uuid).single()
        // The folder type is turned into a string so all three fields compare in one list.
        assertEquals(listOf("nl", "Newsletter", "10"), listOf(smart.remoteUid, smart.name, smart.folderType.toString()))

        fetchAll()
        // folders[0] is INBOX by the order asserted above.
        val inbox = folders[0].id
        assertEquals(
            setOf(Triple("Hello", inbox, true), Triple("Week", inbox, false), Triple("Booking", folders[2].id, true)),
            db.mailDao().getMailsByRemoteUids(account.uuid, db.mailDao().getAllRemoteMailUuids(account.uuid))
                .map { Triple(it.subject, it.folderId, it.unread) }.toSet(),
        )
        // The cross-reference table links exactly the two mails tagged nl to the smart folder.
        assertEquals(setOf(stored(hello)!!.id, stored(week)!!.id), db.mailVirtualFolderXRefDao().getMailsIdForVirtualFolder(smart.id).toSet())
        // Read through raw SQL, and only the first row is checked. Hello is the only mail with an
        // attachment.
        db.query("SELECT contentType, attachmentId, mailId FROM attachment", null).use {
            assertTrue(it.moveToFirst())
            // getString is applied to every column, so the numeric attachmentId and mailId compare
            // as strings.
            assertEquals(listOf("text/plain", "-1", stored(hello)!!.id.toString()), (0..2).map(it::getString))
        }

        // The folder list did not change: 304, nothing is written.
        db.folderDao().deleteAllFolders()
        assertTrue(listFolders() is OperationResult.SUCCESS)
        // The folders were deleted beforehand, so any write from the second listing would show as
        // a count above zero.
        assertEquals(0, db.folderDao().getFolderCount(account.uuid))
    }

    @Test
    fun listFoldersFailsOnARefusalAndRetriesOnLoginAndNetworkTrouble() = background {
        stub.setLocked(login, true)
        // A locked account is a refusal: FAILED, with no retry scheduled.
        assertTrue(listFolders() is OperationResult.FAILED)
        stub.setLocked(login, false)
        account.accessToken = "expired"
        // A token the stub does not accept gives RETRY without waiting for connectivity.
        assertEquals(false, (listFolders() as OperationResult.RETRY).scheduleForInternet)
        stub.stop()
        // With the stub stopped the request cannot connect, and the retry waits for internet.
        assertEquals(true, (listFolders() as OperationResult.RETRY).scheduleForInternet)
    }

    @Test
    fun refreshAppliesTheServersChangesWhenTheFolderChanged() = background {
        listFolders()
        val inbox = db.folderDao().getFolder(account.uuid, 0)!!.id
        // The same operation data is reused for all three refreshes of INBOX.
        val refresh = RefreshFolderOperationData(inbox, false, account.id)
        // The first refresh fills an empty folder, so Hello arrives unread and linked to the smart
        // folder.
        assertTrue(component.refreshFolderOperation().execute(refresh) is OperationResult.SUCCESS)
        assertEquals(true, stored(hello)!!.unread)
        val smart = component.virtualFolderRepository().getVirtualFolders(account.uuid).single().id
        assertTrue(stored(hello)!!.id in db.mailVirtualFolderXRefDao().getMailsIdForVirtualFolder(smart))

        // Hello left its smart folder: it no longer shows there.
        stub.changeMail(login, hello.id) { it.seen = true; it.smartFolderIds.clear() }
        // Together with the change above and the added mail, this gives one modified, one deleted
        // and one new mail for the next refresh.
        stub.removeMail(login, week.id)
        val news = stub.addMail(login, "INBOX", "News", "carl@localhost", 4000)
        assertTrue(component.refreshFolderOperation().execute(refresh) is OperationResult.SUCCESS)
        assertEquals(false, stored(hello)!!.unread)
        assertFalse(stored(hello)!!.id in db.mailVirtualFolderXRefDao().getMailsIdForVirtualFolder(smart))
        assertNull(stored(week))
        assertEquals(inbox, stored(news)!!.folderId)

        // Same ETag: the server answers 304 and the local state stays as it is.
        db.mailDao().updateNonSuspend(stored(hello)!!.apply { unread = true })
        assertTrue(component.refreshFolderOperation().execute(refresh) is OperationResult.SUCCESS)
        assertEquals(true, stored(hello)!!.unread)
    }

    @Test
    fun changeSetDeletesOnlyWhenTheEtagChangedAndNeverLocalOnlyMails() = background {
        val persister = component.restMessageHeaderPersister()
        // Inserted straight into folder id 7 with no folder row behind it. One mail has a server
        // uri and one has a local-only uid.
        persister.insertMailsToFolder(account.id, account.uuid, 7, listOf(header("../../Mail/1", 1), header("K9LOCAL:2", 2)))
        val gone = db.mailDao().getMailByRemoteId(account.uuid, "../../Mail/1")!!.id
        // The response always holds Mail/3 plus the local-only mail; only its ETag varies.
        val response = { etag: String -> RestMessagesHeadersListResponse(listOf(header("../../Mail/3", 3), header("K9LOCAL:2", 2)), etag) }
        val calculator = component.syncChangeSetCalculator()
        val remote = setOf("../../Mail/3")

        // The third argument is the folder's known ETag. Because the response carries the same
        // one, nothing is deleted even though Mail/1 is missing from it.
        val unchanged = calculator.calculateChangeSetForFolder(MailSyncAccount(account.uuid), 7, "e1", response("e1"), remote)
        assertEquals(emptyList<Long>(), unchanged.messagesToDelete)
        // With e2 the folder changed: Mail/3 is new, and the local-only mail counts as modified
        // since it is both stored and in the response. Mail/1 is deleted by its local row id.
        val changed = calculator.calculateChangeSetForFolder(MailSyncAccount(account.uuid), 7, "e1", response("e2"), remote)
        assertEquals(listOf("../../Mail/3"), changed.new.map { it.mailURI })
        assertEquals(listOf("K9LOCAL:2"), changed.modified.map { it.mailURI })
        assertEquals(listOf(gone), changed.messagesToDelete)

        // Applying the change set removes Mail/1 and keeps the local-only mail next to the new
        // Mail/3.
        persister.updateFolder(account.id, account.uuid, 7, changed.messagesToDelete, changed.modified, changed.new)
        assertEquals(setOf("K9LOCAL:2", "../../Mail/3"), db.mailDao().getAllRemoteMailUuids(account.uuid).toSet())
    }

    @Test
    fun searchResultsGoInThroughTheProviderAndStoredMailsMoveToTheFolder() = background {
        // Mail 9 is already stored in folder 1, with date 900.
        component.restMessageHeaderPersister().insertMailsToFolder(account.id, account.uuid, 1, listOf(header("../../Mail/9", 900)))
        val results = listOf(header("../../Mail/8", 1000), header("../../Mail/7", 2000), header("../../Mail/9", 900))
        // Worked case with threshold 1500: mail 8, new with date 1000, is expected hidden, and
        // mail 7, date 2000, visible. Mail 9 was already stored, so it moves to folder 2 and stays
        // visible despite date 900.
        component.restMessageHeaderPersister().insertMailsFromSearchIntoFolder(account.id, account.uuid, 2, results, 1500)
        val mails = db.mailDao().getMailsByRemoteUids(account.uuid, results.map { it.mailURI }).associateBy { it.remoteMailUid }
        assertEquals(listOf(2L, 2L, 2L), listOf("8", "7", "9").map { mails["../../Mail/$it"]!!.folderId })
        assertEquals(listOf(false, true, true), listOf("8", "7", "9").map { mails["../../Mail/$it"]!!.visible })
        // Mails inserted from search get the mail type email.
        assertEquals("email", mails["../../Mail/8"]!!.mailType)
    }

    @Test
    fun smartFolderIdsCountsAndTheSmartFoldersOfAMail() = background {
        listFolders()
        fetchAll()
        val smart = component.virtualFolderRepository().getVirtualFolders(account.uuid).single()
        val command = component.getSmartFolderMessageIdsCommand()
        // With 1500 only Week (date 2000) comes back; Hello (date 1000) does not.
        assertEquals(listOf("../../Mail/${week.id}"), command.execute(account.uuid, smart, 1500, null))
        // Pointing the query at a smart folder the stub lacks turns its 404 into a
        // ResponseCodeException carrying that code.
        val error = runCatching { command.execute(account.uuid, smart.copy(remoteQuery = "VirtualFolder/gone/Mail"), null, null) }
        assertEquals(404, (error.exceptionOrNull() as ResponseCodeException).code)

        val helper = component.virtualFolderCountHelper()
        // Counts are keyed by the smart folder's query newsletter. Total 2 counts Hello and Week,
        // and unread 1 counts Hello alone.
        assertEquals(mapOf("newsletter" to VirtualFolderCounts(total = 2, unread = 1)), helper.requestMessageCounts(account))
        val mail = Mail(stored(hello)!!.id)
        // The third argument changes the result: 0 yields the smart folder and 3 yields none.
        assertEquals(listOf(Folder(smart.id, true)), helper.getRelatedVirtualFoldersCombined(account.id, mail, 0))
        assertEquals(emptyList<Folder>(), helper.getRelatedVirtualFoldersCombined(account.id, mail, 3))
    }

    @Test
    fun anAccountChangeRemovesTheMailAccountsWhoseAndroidAccountIsGone() {
        val kept = component.preferences.newAccount("kept@localhost", "t")
        listOf(account, kept).forEach { it.androidAccountCreated = true; component.preferences.saveAccount(it) }
        // Both accounts are marked as having an Android account, but only kept is added to
        // AccountManager. The setUp account is therefore the one the change must remove.
        AccountManager.get(app).addAccountExplicitly(kept.getShallowAndroidAccount(app), null, null)
        // A folder row for the account being removed, so the test can check that its data is
        // deleted with it.
        background { db.folderDao().insertNonSuspend(FolderEntity(accountId = account.id, accountUuid = account.uuid, remoteFolderUid = "INBOX", name = "Inbox", path = "INBOX", folderType = 0, sortingPath = "0", mailsUri = null)) }

        app.sendBroadcast(Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION))
        // Idles the main looper until the account is gone or 5 seconds pass; the assertions below
        // then decide.
        val deadline = System.currentTimeMillis() + 5000
        while (component.preferences.getAccount(account.uuid) != null && System.currentTimeMillis() < deadline) {
            shadowOf(app.mainLooper).idle()
        }
        assertNull(component.preferences.getAccount(account.uuid))
        assertEquals(listOf(kept.uuid), component.preferences.availableAccounts.map { it.uuid })
        assertEquals(0, background { db.folderDao().getFolderCount(account.uuid) })
        // Pins the account type resource string.
        assertEquals("de.web.mobile.android.mail.account", app.getString(R.string.account_type))
    }

    @Test
    fun folderTreesContentAndQueuedRefreshesCarryThroughJson() {
        val mapper = ObjectMapper().registerKotlinModule()
        // A nested sample with quota, attributes and a child folder list, checked field by field
        // below.
        val tree = mapper.readValue(
            """{"folderIdentifier":"INBOX","quota":{"totalMessages":3,"unreadMessages":1},"attribute":{"folderName":"Inbox",
            "folderType":"INBOX","systemFolder":true,"expireDays":30},"folders":{"folder":[{"folderIdentifier":"INBOX/Sub"}]}}""",
            RestFolderResponse::class.java,
        )
        assertEquals(listOf("Inbox", "1", "30", "INBOX/Sub"), listOf(tree.attribute.folderName, "${tree.quota.unreadMessages}", "${tree.attribute.expireDays}", tree.folders.folder[0].folderIdentifier))
        val data = RefreshFolderOperationData(5, true, 2)
        // Round-trips through JSON to an equal data class, the form in which queued refresh
        // operations are written out.
        assertEquals(data, mapper.readValue(mapper.writeValueAsString(data), RefreshFolderOperationData::class.java))
        val content = Content("open", "Open", "http://localhost/x", null, "button", "promo", null)
        // Null fields must survive the round trip too.
        assertEquals(content, mapper.readValue(mapper.writeValueAsString(content), Content::class.java))
    }
}
