/*
 * Exercises inbox ads end to end under Robolectric. A stub mail backend serves one account with an
 * inbox and a newsletter category, and a stub ad server serves ads per login and folder type.
 * sync() refreshes the inbox through the mail list module, which fetches and stores the ads with
 * the mails. Tests then read the mail and ad tables through the component's database, and reach
 * the delete and expiry paths through the component's deleter. Most test bodies run on a worker
 * thread through background.
 */
package com.meltarix.portal.ads.inboxad

import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.account.Account
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType.CRITEO
import com.meltarix.portal.model.MessageType.EMAIL_NEWS
import com.meltarix.portal.model.MessageType.GOOGLE
import com.meltarix.portal.model.MessageType.INBOX_AD
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AdServerStub
import stubs.MailBackendStub

@RunWith(RobolectricTestRunner::class)
class InboxAdsTest {

    private val component = ComponentProvider.getApplicationComponent()
    private val db get() = component.mailDatabase()
    private val login = "ada@localhost"
    /**
     * clear() empties the ad server stub, so only ads added by the running test are served.
     */
    private val ads = AdServerStub.start(8093).apply { clear() }
    private lateinit var mails: MailBackendStub
    private lateinit var account: Account
    /**
     * Set by sync(); 0 until the first sync.
     */
    private var inbox = 0L

    @Before
    fun setUp() {
        // A new backend for each test, stopped in tearDown.
        mails = MailBackendStub(8089).apply { start() }
        val token = mails.addAccount(login)
        mails.addFolder(login, "INBOX", "Inbox", "INBOX")
        mails.addSmartFolder(login, "nl", "Newsletter", "newsletter")
        // Both mails lie in the inbox and belong to the newsletter category, and their times 1000
        // and 2000 decide the row order.
        mails.addMail(login, "INBOX", "Old", "bob@localhost", 1000, "nl")
        mails.addMail(login, "INBOX", "New", "bob@localhost", 2000, "nl")
        // The account is stored with the token the backend issued for this login.
        account = component.preferences.newAccount(login, token)
    }

    @After
    fun tearDown() = mails.stop()

    /**
     * Runs the block on a new single worker thread and waits for its result; a failing assertion
     * inside comes back wrapped by get() in an ExecutionException.
     */
    private fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    // The inbox refreshed as a pull to refresh does it: the ads are placed from the first round on.
    private fun sync() = runBlocking {
        // The inbox id is looked up before each refresh, and rows() uses it too.
        inbox = MailListModule.adapter.getDefaultFolder(account.id).folderId
        MailListModule.adapter.refreshFolder(account.id, Folder(inbox, false))
    }

    /**
     * The stored ads of this account for one folder type, such as "inbox" or a category's type.
     */
    private fun stored(folderType: String) = db.inboxAdDao().getAllInboxAdByAccountUuid(account.uuid, folderType)

    /**
     * Newest first, each row shown by its subject or, if it has none, by its uid.
     */
    private fun rows(folderId: Long) =
        db.mailDao().getMailsByFolder(folderId, account.uuid).sortedByDescending { it.internalDate }.map { it.subject ?: it.mailUid }

    @Test
    fun theServersAdsGoAmongTheMailsOfTheInboxAndOfTheSmartCategory() = background {
        ads.addAd(login, "inbox", 1, "Shop", "Sale", 0)
        ads.addAd(login, "newsletter", 0, "Club", "Offer", 0)
        // The account has no category of this type, so this ad must not be stored.
        ads.addAd(login, "shopping", 0, "Shop", "Not shown", 0)
        sync()
        // An ad row has no subject and shows by its uid, the stored ad's uuid. Position 1 puts it
        // after the first mail: New, ad, Old.
        assertEquals(listOf("New", stored("inbox").single().uuid, "Old"), rows(inbox))
        val offer = stored("newsletter").single()
        val newsletter = component.virtualFolderRepository().getVirtualFolderId(account.id, "newsletter")
        val linked = db.mailDao().getMailsByIds(account.uuid, component.mailSyncRepository().getMailsIdForVirtualFolderId(newsletter))
        // In the category, the ad at position 0 is linked ahead of both mails.
        assertEquals(listOf(offer.uuid, "New", "Old"), linked.sortedByDescending { it.internalDate }.map { it.subject ?: it.mailUid })
        assertEquals(emptyList<Any>(), stored("shopping"))
    }

    @Test
    fun aDeletedAdFiresItsDeletePixelAndStaysReadAndDeleted() = background {
        // The stub's record of the ad gives the id that the delete pixel must report.
        val sale = ads.addAd(login, "inbox", 0, "Shop", "Sale", 0)
        sync()
        val uuid = stored("inbox").single().uuid
        component.inboxAdDeleter().deleteInboxAd(Mail(0, uuid))
        // The pixel arrives after a delay, so this waits up to 50 × 100 ms = 5 s for it to reach
        // the stub.
        repeat(50) { if (sale.id !in ads.pixels("delete")) Thread.sleep(100) }
        assertEquals(listOf(sale.id), ads.pixels("delete"))
        val ad = db.inboxAdDao().getInboxAdByUuid(uuid)!!
        // The deleted ad stays in the ad table, flagged read and deleted, instead of being
        // removed.
        assertTrue(ad.isRead && ad.isDeleted)
        mails.addMail(login, "INBOX", "Newer", "bob@localhost", 3000)
        sync()
        // The server still serves the ad, yet after the next round only the three mails are rows.
        assertEquals(listOf("Newer", "New", "Old"), rows(inbox))
    }

    @Test
    fun expiredAdsGoWithTheirRowsAndNewOnesAreAskedFor() = background {
        ads.addAd(login, "inbox", 0, "Shop", "Keep", 0)
        // Expires a minute from now, so the first sync keeps it.
        val soon = ads.addAd(login, "inbox", 2, "Shop", "Soon", System.currentTimeMillis() + 60_000)
        sync()
        val expired = stored("inbox").single { it.subject == "Soon" }
        // The stub's record is marked expired too.
        soon.expiresAt = 1
        // The stored copy becomes due now, so deleteExpiredInboxAds treats it as expired.
        db.inboxAdDao().update(expired.copy(expiresAt = System.currentTimeMillis()))
        ads.addAd(login, "inbox", 1, "Shop", "Fresh", 0)
        // The expired ad goes along with its row, and a new request brings "Fresh" at position 1.
        component.inboxAdDeleter().deleteExpiredInboxAds(account, inbox)
        val kept = stored("inbox")
        assertEquals(listOf("Keep", "Fresh"), kept.map { it.subject })
        assertNull(db.inboxAdDao().getInboxAdByUuid(expired.uuid))
        // The kept ads at positions 0 and 1 come before both mails.
        assertEquals(kept.map { it.uuid } + listOf("New", "Old"), rows(inbox))
    }

    @Test
    fun theConverterKeepsValidAdsAndProgrammaticOnesWithAValidFallback() {
        // Only type, sender, position and fallback vary; every ad has seven display URLs.
        fun ad(type: String?, sender: String? = "S", position: Int? = 0, fallback: InboxAdResponse? = null) = InboxAdResponse(
            position = position, sender = sender, subject = "Subject", type = type, contentUrl = "http://c", fallback = fallback,
            measurePoints = InboxAdResponse.MeasurePoints(displayUrls = (1..7).map { "http://d/$it" }),
        )
        val converter = InboxAdResponseConverter(AdvertisementConfigBlock(ApplicationProvider.getApplicationContext()))
        // Five ads are expected from seven inputs, in input order. The programmatic ad is followed
        // directly by its fallback, while the last ad's fallback, which has no sender, is not
        // there.
        val result = converter.convertInboxAdResponses(
            listOf(
                ad(null), ad("news"), ad("email", sender = ""), ad("email", position = null), ad("unknown"),
                ad("google", sender = null, fallback = ad("email", position = null)),
                ad("criteo", fallback = ad("email", sender = null)),
            ),
            "uuid", "inbox",
        ).map { it.adData }
        assertEquals(listOf(INBOX_AD, EMAIL_NEWS, GOOGLE, INBOX_AD, CRITEO), result.map { it.type })
        val (google, fallback) = result[2] to result[3]
        // The programmatic ad came without a sender; it gets a fixed name and is marked not valid.
        assertEquals(listOf("Google", false), listOf(google.sender, google.isValidIba))
        // The fallback links to its parent's uuid and ends with position 0, though it was given
        // none.
        assertEquals(listOf(true, true, google.uuid, 0), listOf(fallback.isFallback, fallback.isValidIba, fallback.parentAdUid, fallback.position))
        // Only five of the seven display URLs are kept.
        assertEquals(5, result[0].displayResponseUrls.size)
    }

    @Test
    fun theRepositoryGivesTheAdsWithTheirImagesAndKeepsAnUpdate() = background {
        // images is the stub ad's own list; the first ad gets two URLs, the second none.
        ads.addAd(login, "inbox", 0, "Shop", "Sale", 0).images.addAll(listOf("http://i/1", "http://i/2"))
        ads.addAd(login, "inbox", 1, "Shop", "Plain", 0)
        sync()
        val repository = component.inboxAdsRepository()
        runBlocking {
            // first() takes the flow's current list once; ads come in position order with their
            // image URLs.
            val list = repository.getAllInboxAdFlow(account.uuid, "inbox").first()
            assertEquals(
                listOf("Sale" to listOf("http://i/1", "http://i/2"), "Plain" to emptyList()),
                list.map { it.inboxAdData.subject to it.images.map { image -> image.url } },
            )
            val sale = repository.getInboxAdByUuid(list[0].inboxAdData.uuid)!!
            // A value that only this local update sets, checked again after the next round.
            sale.lastTracked = 5
            repository.updateSuspend(sale)
            // The server still serves it: a new round keeps the stored ad as it is.
            mails.addMail(login, "INBOX", "Newer", "bob@localhost", 3000)
            sync()
            assertEquals(5L, repository.getInboxAdByUuid(sale.uuid)!!.lastTracked)
        }
    }
}
