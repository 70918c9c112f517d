/*
 * Robolectric tests for the mail pager: which mails its view model lists, how a click in the mail
 * list opens the pager, marking as read, and swipe tracking. setUp writes to the Room database on
 * a background thread: one account's inbox, a newsletter smart folder and four mails, two of them
 * in that folder. Rows typed "google" and "leadgen" appear in no expected list. subjects builds a
 * fresh view model for each case, lets the caller configure it and waits for its list. waitFor
 * drives the main looper until the asynchronous UI and database work catches up.
 */
package com.meltarix.portal.ui.maildetails

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.model.Folder
import de.web.mobile.android.mail.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors
import testsupport.tracked
import testsupport.tracking

@RunWith(RobolectricTestRunner::class)
class MailViewTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val component = ComponentProvider.getApplicationComponent()
    /**
     * A getter, so each use asks the component again.
     */
    private val db get() = component.mailDatabase()
    private lateinit var account: Account
    /**
     * Filled by setUp, together with the next two fields: the database ids of the inbox, of the
     * newsletter virtual folder and of each mail keyed by subject.
     */
    private var inboxId = 0L
    private var newsletterId = 0L
    private val ids = mutableMapOf<String, Long>()

    /**
     * Runs the block on a new single thread and waits, keeping Room calls off the test's main
     * thread. A failure is rethrown wrapped in an ExecutionException.
     */
    private fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Builds a mail row in the inbox. The uid is "../../Mail/" plus the subject and the body is
     * "Text of " plus the subject; the pager test reads that body back.
     */
    private fun mail(subject: String, date: Long, type: String = "email", unread: Boolean = false, starred: Boolean = false) = MailEntity(
        mailUid = "../../Mail/$subject", folderId = inboxId, accountUuid = account.uuid, accountId = account.id,
        subject = subject, sender = "bob@localhost", from = null, replyTo = null, to = null, cc = null, bcc = null,
        date = date, internalDate = date, priority = null, dispositionNotificationExpected = false, folderName = null,
        body = "Text of $subject", htmlBody = null, hasAttachments = false, hasNonInlineAttachments = false,
        isUnread = unread, isForwarded = false, isAnswered = false, isStarred = starred, syncStatus = 0, isSynced = true,
        isVisible = true, isHidden = 0, isTrusted = false, sealUri = null, trustedLogo = null, trustedLogoId = null,
        trustedCheckId = null, bodyDownloaded = 1, previewDownloaded = 1, mailBodyUri = null, pgpType = null,
        isShowingImagesDialog = false, hasHtmlDisplayPart = false, hasDisplayParts = false, messageType = type,
        isOneClickNewsletterUnsubscription = false, newsletterUnsubscribeUri = null,
    )

    @Before
    fun setUp() {
        account = component.preferences.newAccount("anna@localhost", "t")
        tracking.clear()
        background {
            // The inbox id must exist before mail() is called, since every row points at it.
            inboxId = db.folderDao().insertNonSuspend(
                FolderEntity(accountId = account.id, accountUuid = account.uuid, remoteFolderUid = "INBOX", name = "Inbox",
                    path = "INBOX", folderType = 0, sortingPath = "0", mailsUri = null)
            )
            db.virtualFolderDao().insertOrUpdateList(listOf(VirtualFolderEntity(accountId = account.id, accountUuid = account.uuid,
                remoteUid = "nl", name = "Newsletter", type = "newsletter", folderType = 10, remoteQuery = "", position = 0)))
            // single() fails unless exactly one virtual folder exists for the account.
            newsletterId = db.virtualFolderDao().getVirtualFolders(account.uuid).single().id
            // Dates 3000 down to 1500 give the order Hello, Google, Week, Leadgen; the expected
            // lists follow this date order.
            val rows = listOf(mail("Hello", 3000, unread = true), mail("Google", 2500, "google"), mail("Week", 2000, starred = true),
                mail("Leadgen", 1500, "leadgen"))
            // The ids come back in row order, so index i maps each id to the subject of rows[i].
            db.mailDao().insertOrReplaceList(rows).forEachIndexed { i, id -> ids[rows[i].subject!!] = id }
            // Week and Leadgen are put into the newsletter folder.
            db.mailVirtualFolderXRefDao().insertOrUpdateList(listOf("Week", "Leadgen").map { MailVirtualFolderXRefEntity(ids[it]!!, newsletterId) })
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Each round idles the main looper, then sleeps 10 ms; after 20 seconds the assertion
            // fails.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun subjects(configure: MailViewActivityViewModel.() -> Unit): List<String?> {
        // A new view model per call, so filters, uuids or a search set in one case never reach the
        // next; accountId is set before the caller's configuration.
        val viewModel = component.mailViewActivityViewModelFactory().create(MailViewActivityViewModel::class.java)
        viewModel.accountId = account.id
        viewModel.configure()
        waitFor { viewModel.getMailList().value != null }
        return viewModel.getMailList().value!!.map { it.subject }
    }

    @Test
    fun pagerListComesFromSearchUuidsSmartFolderOrFolderWithoutAdRows() {
        // Inbox: Hello and Week, newest first.
        assertEquals(listOf("Hello", "Week"), subjects { loadMails(Folder.withFolderId(inboxId, false)) })
        assertEquals(listOf("Week"), subjects {
            // Only the starred Week passes the FAVORITE filter.
            setMailFilters(listOf("FAVORITE"))
            assertEquals(arrayListOf("FAVORITE"), getMailFilterStringList())
            loadMails(Folder.withFolderId(inboxId, false))
        })
        // The newsletter folder holds Week and Leadgen; only Week is listed.
        assertEquals(listOf("Week"), subjects { loadMails(Folder.withFolderId(newsletterId, true)) })
        assertEquals(listOf("Hello", "Week"), subjects {
            // Of the three uuids given, Hello and Week are listed; Google, of type google, is not.
            setMailUuids(listOf("Week", "../../Mail/Hello", "Google"))
            loadMails(Folder.withFolderId(inboxId, false))
        })
        assertEquals(listOf("Week"), subjects {
            // With no folder, the search "wee" finds only Week.
            searchQuery = "wee"
            loadMails(null)
        })
    }

    @Test
    fun mailClickedInTheListOpensThePagerOnItAndASwipeShowsTheNext() {
        // The intent the mail list starts for a click on a mail.
        val uri = Uri.parse("content://${app.packageName}.roommailprovider/mail/${ids["Hello"]}")
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(app.packageName)
        // The type comes from the content provider, so this resolution checks the provider and the
        // manifest filter together.
        val resolved = app.packageManager.resolveActivity(Intent(intent).setDataAndType(uri, app.contentResolver.getType(uri)), 0)!!
        assertEquals(MailViewActivity::class.java.name, resolved.activityInfo.name)

        val activity = Robolectric.buildActivity(MailViewActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.mail_view_pager)
        val adapter = pager.adapter as MailViewFragmentPagerAdapter
        // Two pages, Hello and Week; the first page's view must exist before it is read.
        waitFor { adapter.count == 2 && adapter.getFragment(0)?.view != null }
        assertEquals(0, pager.currentItem)
        val first = adapter.getFragment(0)!!
        assertTrue(first.isFirstShownMailView)
        assertEquals("Hello", first.requireView().findViewById<TextView>(R.id.mail_view_subject).text.toString())
        waitFor { first.requireView().findViewById<TextView>(R.id.mail_view_body).text.toString() == "Text of Hello" }
        // Showing Hello as the first page marks it read in the database.
        waitFor { background { db.mailDao().getMailByRemoteId(account.uuid, "../../Mail/Hello")!!.isUnread } == false }

        pager.currentItem = 1
        // Idling runs the page change before the second fragment is read.
        shadowOf(Looper.getMainLooper()).idle()
        val second = adapter.getFragment(1)!!
        assertFalse(second.isFirstShownMailView)
        assertEquals("Week", second.mail.subject)
        // The swipe is tracked once for the account, with these parameters.
        assertEquals(listOf("foldertype=0&mailcount=1"), tracked(MailViewFragment.MAILVIEW_SWIPE.name, account.id))
    }

    @Test
    fun theOpenedMailsPageIsTheFirstShownSoTheMailBeforeItStaysUnreadAndNoSwipeIsTracked() {
        // Week is opened, and it sits on page 1 behind Hello.
        val uri = Uri.parse("content://${app.packageName}.roommailprovider/mail/${ids["Week"]}")
        val pager = Robolectric.buildActivity(MailViewActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
            .findViewById<ViewPager>(R.id.mail_view_pager)
        waitFor { (pager.adapter as MailViewFragmentPagerAdapter).getFragment(1)?.isResumed == true }
        // Gives any delayed marking or tracking time to happen before its absence is asserted.
        Thread.sleep(300)
        assertEquals(1, pager.currentItem)
        // Hello sits on page 0 and is never the first shown page, so it stays unread.
        assertTrue(background { db.mailDao().getMailByRemoteId(account.uuid, "../../Mail/Hello")!!.isUnread })
        assertTrue(tracked(MailViewFragment.MAILVIEW_SWIPE.name, count = 0).isEmpty())
    }

    @Test
    fun aMailClickedInASmartFolderListPagesThroughThatList() {
        // A plain Activity hosts the click, so the intent it starts can be read from its shadow.
        val list = Robolectric.buildActivity(Activity::class.java).setup().get()
        val week = MailListMailItem(ids["Week"]!!, inboxId, account.id, "bob@localhost", null, "Week", 2000, false, true, false, null)
        // The click names the newsletter virtual folder, so the pager pages through that folder's
        // list.
        runBlocking { component.mailListClickExecutor().execute(week, account.id, 10, list, emptySet(), Folder(newsletterId, true)) }
        val pager = Robolectric.buildActivity(MailViewActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
            .findViewById<ViewPager>(R.id.mail_view_pager)
        waitFor { pager.adapter?.count ?: 0 > 0 }
        // Week is the only mail listed in that folder, so there is one page.
        assertEquals(1, pager.adapter!!.count)
    }
}
