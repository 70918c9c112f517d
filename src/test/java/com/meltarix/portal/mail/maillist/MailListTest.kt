/*
 * Runs the mail list screen under Robolectric against a local mail backend stub and ad server
 * stub, and checks both the rows on screen and what reaches the database and the stubs. setUp
 * creates an account with an inbox, a trash and two smart folders, plus two mails: one unread from
 * a minute ago and one read from forty days ago. It then opens the host activity and waits for
 * both mails under their day headers. Each test drives the fragment or its view model, then polls
 * with await, which idles the main looper between checks. Room reads go through bg on the IO
 * dispatcher.
 */
package com.meltarix.portal.mail.maillist

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.repository.PCLMessageRepository
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.model.Folder
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.maildetails.MailViewActivity
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import dagger.Lazy
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stubs.AdServerStub
import stubs.MailBackendStub
import stubs.TrackingStub

@RunWith(RobolectricTestRunner::class)
class MailListTest {

    private val component = ComponentProvider.getApplicationComponent()
    /**
     * A getter, so each use asks the component for the database again instead of holding one
     * instance.
     */
    private val db get() = component.mailDatabase()
    private val login = "lea@localhost"
    /**
     * Read once per test instance, so the mail dates set in setUp and in the tests share one base
     * time.
     */
    private val now = System.currentTimeMillis()
    private lateinit var stub: MailBackendStub
    private lateinit var account: Account
    private lateinit var host: ActivityController<HostActivity>
    private lateinit var fragment: MailListFragment
    /**
     * A getter that follows the current fragment, so after open() recreates the activity it reads
     * the new fragment's view model.
     */
    private val vm get() = fragment.viewModel
    /**
     * The bg function below has the same name and runs its blocks on this dispatcher.
     */
    private val bg = Dispatchers.IO

    @Before
    fun setUp() {
        testsupport.clearSnackbars()
        // A fresh backend per test, stopped in tearDown; the ad server is only cleared, so ads
        // added by an earlier test do not show up here.
        stub = MailBackendStub(8089).apply { start() }
        AdServerStub.start(8093).clear()
        val token = stub.addAccount(login)
        stub.addFolder(login, "INBOX", "Inbox", "INBOX")
        stub.addFolder(login, "TRASH", "Trash", "TRASH")
        stub.addSmartFolder(login, "gen", "General", "general")
        stub.addSmartFolder(login, "nl", "Newsletter", "newsletter")
        stub.addMail(login, "INBOX", "Lunch", "Bob <bob@localhost>", now - 60_000, "gen", "nl")
        // The second mail is created first and then marked seen through its id, so Report starts
        // read and Lunch unread. At 40 days old it falls under the "Older" header.
        stub.changeMail(login, stub.addMail(login, "INBOX", "Report", "carl@localhost", now - 40 * DAY, "gen").id) { it.seen = true }
        account = component.preferences.newAccount(login, token)
        open(null)
        // Every test starts from this synced state: two day headers, each followed by its one
        // mail.
        await { screen() == listOf("Today", "Lunch", "Older", "Report") }
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * With a null bundle this builds a fresh activity; with a bundle it restores from saved state.
     * The fragment is taken from the fragment manager if the host already restored it. Otherwise a
     * new one, for the account with InvalidFolder, is committed now into main_container so its
     * view exists before this returns.
     */
    private fun open(state: Bundle?) {
        host = Robolectric.buildActivity(HostActivity::class.java).run { if (state == null) setup() else setup(state) }
        fragment = host.get().supportFragmentManager.fragments.filterIsInstance<MailListFragment>().firstOrNull() ?: MailListFragment.newInstance(
            bundleOf(MailListFragment.ARG_ACCOUNT_ID to account.id, MailListFragment.ARG_FOLDER to Folder.InvalidFolder),
        ).also { host.get().supportFragmentManager.beginTransaction().replace(R.id.main_container, it).commitNow() }
    }

    /**
     * Polls up to 1200 times with 25 ms sleeps, roughly 30 s. Each round first runs posted
     * main-thread work such as LiveData updates. On timeout it fails with the current screen, or
     * null if reading the screen throws.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out on " + runCatching { screen() }.getOrNull())
    }

    /**
     * Blocks the calling thread until the block finishes on the IO dispatcher, so DAO calls do not
     * run on the main looper.
     */
    private fun <T> bg(block: () -> T): T = runBlocking(bg) { block() }
    /**
     * Only the recycler's attached child views, so rows the layout has not placed are not seen.
     */
    private fun rows(): List<View> = fragment.requireView().findViewById<RecyclerView>(R.id.mail_list_recycler).let { list -> (0 until list.childCount).map(list::getChildAt) }
    /**
     * A header row is a bare TextView. Any other row yields the first of the subject, folder-name
     * or ad-subject views it contains, and the `!!` fails the test if it has none of them.
     */
    private fun screen(): List<String> = rows().map { row ->
        (row as? TextView ?: listOf(R.id.mail_list_item_subject, R.id.mailListFolderName, R.id.mail_list_ad_subject).firstNotNullOfOrNull { row.findViewById(it) })!!.text.toString()
    }
    /**
     * Throws NoSuchElementException when no visible row has that subject.
     */
    private fun row(subject: String) = rows().first { it.findViewById<TextView>(R.id.mail_list_item_subject)?.text == subject }
    /**
     * Reads the view model's latest list update rather than the screen, so it also finds items
     * that are not laid out.
     */
    private fun mail(subject: String) = vm.mailsUpdateLiveData.value!!.newListItems.filterIsInstance<MailListMailItem>().first { it.subject == subject }
    /**
     * Throws if the folder type is not stored. The tests pass 0 for the inbox and 3 for the trash,
     * as the display-name checks after switching show.
     */
    private fun folderId(type: Int) = bg { db.folderDao().getFolderId(account.id, type)!! }
    /**
     * Every stored mail of the account, looked up through all its remote UIDs.
     */
    private fun all() = bg { db.mailDao().getMailsByRemoteUids(account.uuid, db.mailDao().getAllRemoteMailUuids(account.uuid)) }
    private fun stored(subject: String) = all().first { it.subject == subject }
    /**
     * Fetches SwipeRefreshLayout's private listener by reflection and calls onRefresh directly,
     * the same path a pull gesture ends in, without simulating touch. It depends on the library
     * keeping the field name mListener.
     */
    private fun pullToRefresh() =
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(fragment.requireView().findViewById(R.id.mail_list_refresh))
            .let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

    @Test
    fun showsTheInboxWithItsFolderFacts() {
        // Waits for the first sync to end, so lastSync is set and the refreshing flag reads false.
        await { vm.isFolderRefreshingLiveData().value == false }
        assertEquals(listOf(false, true, emptySet<MailFilter>(), "Inbox", 0),
            listOf(vm.isFolderRefreshingLiveData().value, vm.lastSyncLiveData.value!! > 0, vm.folderFilterLiveData.value, vm.folderDisplayName, vm.folderType))
        fragment.onFolderSelected(Folder(folderId(3), false))
        await { vm.folderDisplayName == "Trash" }
        // Both view model calls are suspending, hence runBlocking here and below.
        assertTrue(runBlocking { vm.isTrashOrSpamFolder() } && vm.isSwipeEnabledFolder)
        assertEquals(Folder(folderId(0), false), runBlocking { vm.getDefaultFolder(account.id) })
    }

    @Test
    fun aFolderWithNoStoredRowCrashesNothingAndTheNextFolderOpens() {
        // The crash-report stub must stay empty while the fragment opens an ID with no stored
        // folder. The sleeps give a late failure time to be reported before and after the switch.
        val crashes = TrackingStub.start(8090).apply { clear() }
        fragment.onFolderSelected(Folder(987654, false))
        Thread.sleep(300)
        fragment.onFolderSelected(Folder(folderId(3), false))
        await { vm.folderDisplayName == "Trash" && screen().isEmpty() }
        Thread.sleep(300)
        assertEquals(emptyList<String>(), crashes.crashReports())
    }

    @Test
    fun resumingTheListCancelsTheMailNotificationsButTheOutboxAndQuotaOnes() {
        val manager = host.get().getSystemService(NotificationManager::class.java)
        // Posts three notifications under different tags. The pause and resume below must cancel
        // only the one tagged mail_new.
        listOf("mail_new", "outbox_sync", "mail_quota_full").forEach {
            manager.notify(it, 1, Notification.Builder(host.get(), "mail").setSmallIcon(android.R.drawable.ic_dialog_email).build())
        }
        host.pause().resume()
        assertEquals(setOf("outbox_sync", "mail_quota_full"), manager.activeNotifications.map { it.tag }.toSet())
    }

    @Test
    fun pullToRefreshAndLoadMoreFetchNewMails() {
        // Dated now, so after the refresh it is listed above Lunch under the same Today header.
        stub.addMail(login, "INBOX", "Dinner", "dan@localhost", now)
        pullToRefresh()
        await { screen().take(3) == listOf("Today", "Dinner", "Lunch") }
        // With nothing older on the server, load-more only shows a toast. Once an older mail
        // exists, the same action brings it in.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_load_more))
        await { ShadowToast.getTextOfLatestToast() == "No further mails" }
        stub.addMail(login, "INBOX", "Breakfast", "eve@localhost", now - 1000)
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_load_more))
        await { "Breakfast" in screen() }
    }

    @Test
    fun filtersNarrowTheListAndOutliveTheProcess() {
        // Report is read, so the unread filter drops it together with its Older header.
        fragment.requireView().findViewById<View>(R.id.unread_filter_unread_switch).performClick()
        await { screen() == listOf("Today", "Lunch") }
        // Saving and restoring through a bundle recreates the activity as after process death. The
        // filter and the filtered list must come back from that state.
        val state = Bundle().also { host.saveInstanceState(it) }
        open(state)
        await { vm.folderFilterLiveData.value == setOf(MailFilter.UNREAD) && screen() == listOf("Today", "Lunch") }
    }

    @Test
    fun swipesDeleteIntoTheTrashInOneUndoBatch() {
        // A swipe in the inbox moves the mail to the trash folder in the database, not just off
        // the screen.
        fragment.onItemSwiped(mail("Lunch"))
        await { screen() == listOf("Older", "Report") }
        assertEquals(folderId(3), stored("Lunch").folderId)
        fragment.onItemSwiped(mail("Report"))
        // The second swipe joins the same undo list, so one snackbar action restores both mails
        // and both headers.
        await { vm.undoablesLiveData.value!!.size == 2 && screen().isEmpty() }
        host.get().findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        await { screen() == listOf("Today", "Lunch", "Older", "Report") }
    }

    @Test
    fun aSwipeInTheTrashAsksBeforeDeletingForGood() {
        // Added on the server only. Switching to the trash syncs it in.
        stub.addMail(login, "TRASH", "Offer", "shop@localhost", now)
        fragment.onFolderSelected(Folder(folderId(3), false))
        await { screen() == listOf("Today", "Offer") }
        // Writes a trusted image row and a logo ID straight into the database, then waits for the
        // list item to pick them up.
        bg { stored("Offer").let { offer ->
            db.trustedDialogImageDao().insertTrustedDialogImage(listOf(TrustedDialogImageEntity(offer.id, "http://localhost/logo.png")))
            db.mailDao().updateNonSuspend(offer.apply { trustedLogoId = "shop" })
        } }
        await { mail("Offer").showTrustedImage } // the trusted logo shows outside the inbox too
        fragment.onItemSwiped(mail("Offer"))
        // In the trash, a swipe opens a confirmation dialog, and only its positive button deletes
        // the mail from the database.
        await { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { screen().isEmpty() }
        assertTrue(all().none { it.subject == "Offer" })
    }

    @Test
    fun aLongPressSelectsOneSecondAfterASwipeAndTheActionModeDeletesTheSelection() {
        // A long press soon after a recorded swipe is refused. Moving the shadow clock 1.1 s ahead
        // lets the next one start selection.
        vm.saveLastSwipeTime()
        assertFalse(row("Report").performLongClick())
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100))
        assertTrue(row("Report").performLongClick())
        assertEquals(setOf(mail("Report").id), fragment.getSelectedMailIds())
        // Deleting through the action mode removes the selected mail and its now-empty header, and
        // ends the action mode.
        fragment.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
        await { screen() == listOf("Today", "Lunch") && fragment.actionMode == null }
    }

    @Test
    fun aClickOpensAndReadsTheMailTheStarStarsIt() {
        row("Lunch").performClick()
        var opened: Intent? = null
        // The click starts the mail view through an intent whose data ends in the mail's ID, and
        // the stored mail is then read.
        await { shadowOf(host.get()).nextStartedActivity?.also { opened = it } != null }
        assertTrue(opened!!.data.toString().endsWith("/mail/${mail("Lunch").id}") && !stored("Lunch").isUnread)
        row("Report").findViewById<View>(R.id.mail_list_item_star).performClick()
        await { row("Report").findViewById<View>(R.id.mail_list_item_star).isSelected }
        assertTrue(stored("Report").isStarred)
        // A mail opened from the list of favourites pages through the favourites alone.
        fragment.requireView().findViewById<View>(R.id.unread_filter_favourites_switch).performClick()
        await { screen() == listOf("Older", "Report") }
        row("Report").performClick()
        await { shadowOf(host.get()).nextStartedActivity?.also { opened = it } != null }
        // Starts the mail view from the captured intent. Only Report is starred, so the pager
        // holds exactly one page.
        val pager = Robolectric.buildActivity(MailViewActivity::class.java, opened).setup().get().findViewById<ViewPager>(R.id.mail_view_pager)
        await { pager.adapter!!.count == 1 }
    }

    @Test
    fun readStarSwipeAndUndoReachTheServerWhoseTrashThenListsTheSwipedMail() {
        lateinit var lunch: MailBackendStub.Mail
        lateinit var report: MailBackendStub.Mail
        // IDs "1" and "2" are the two mails added in setUp, in that order. The callbacks keep the
        // stub's own objects so the server-side state can be watched.
        stub.changeMail(login, "1") { lunch = it }
        stub.changeMail(login, "2") { report = it }
        row("Lunch").performClick()
        row("Report").findViewById<View>(R.id.mail_list_item_star).performClick()
        // Read under the stub's lock because the stub's request handling changes these objects on
        // other threads.
        await { synchronized(stub) { lunch.seen && report.flagged } }
        fragment.onItemSwiped(mail("Lunch"))
        await { synchronized(stub) { lunch.folderId == "TRASH" } }
        host.get().findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        await { synchronized(stub) { lunch.folderId == "INBOX" } }
        fragment.onItemSwiped(mail("Report"))
        await { synchronized(stub) { report.folderId == "TRASH" } }
        fragment.onFolderSelected(Folder(folderId(3), false))
        // A non-null etag on the stored trash folder shows it was synced from the server. The
        // swiped mail must arrive there still starred.
        await { bg { db.folderDao().getFolder(folderId(3))!!.etag } != null && screen() == listOf("Older", "Report") }
        assertTrue(stored("Report").isStarred)
    }

    @Test
    fun thePclRowShowsTheAccountsMessageUntilClosed() {
        // The stored message carries the maillist tag. refreshPCl loads it into the row, which
        // counts one display and hides again when closed.
        runBlocking { PCLMessageRepository(host.get(), bg).storeMessages(account.id, listOf(PCLMessage("spring", """{"tags":["maillist"]}"""))) }
        vm.refreshPCl(vm.folderType, account.id)
        val pcl = fragment.requireView().findViewById<View>(R.id.mail_list_pcl)
        await { pcl.visibility == View.VISIBLE }
        assertEquals("Offer spring", pcl.findViewById<TextView>(R.id.mail_list_pcl_text).text)
        assertEquals(1, vm.pclMessage.value!!.displayCounter)
        pcl.findViewById<View>(R.id.mail_list_pcl_close).performClick()
        await { pcl.visibility == View.GONE }
    }

    @Test
    fun theSmartInboxShowsItsCategoriesAndACategoryClickOpensIt() {
        // Turns on the one-inbox flags directly on the stored account before asking for the
        // spotlight.
        component.preferences.getAccount(account.id)!!.apply { isOneInboxActive = true; isOneInboxChosen = true }
        vm.shouldDisplaySpotLight()
        await { ShadowToast.getTextOfLatestToast() == "Sort your inbox by categories here" }
        // The virtual folder of type 12, opened here as the smart inbox.
        val smartInbox = bg { component.virtualFolderRepository().getVirtualFolderId(account.id, 12)!! }
        fragment.onFolderSelected(Folder(smartInbox, true))
        // The category row comes first, ahead of the normal day groups.
        await { screen() == listOf("#Newsletters", "Today", "Lunch", "Older", "Report") }
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.mail_list_categories_header).visibility)
        assertEquals("1 new", rows()[0].findViewById<TextView>(R.id.mailListFolderNewLabel).text)
        rows()[0].performClick()
        await { vm.folderDisplayName == "Newsletters" && screen() == listOf("Today", "Lunch") }

        // Switched off, the header's indicators go at once.
        val header = fragment.requireView().findViewById<View>(R.id.mail_list_categories_header)
        val indicator = header.findViewById<View>(R.id.expanding_indicator_without_new_mails)
        assertEquals(View.VISIBLE, indicator.visibility)
        // The indicator is checked right after the click, with no await, so hiding it must happen
        // synchronously.
        header.findViewById<View>(R.id.sortByCategoriesSwitch).apply { isPressed = true }.performClick()
        assertEquals(View.GONE, indicator.visibility)
    }

    @Test
    fun anInboxAdRowFiresItsDisplayPixelOnceADayAndASwipeDeletesIt() {
        val ads = AdServerStub.start(8093)
        // The ad appears with the next refresh. Its display pixel must be sent once and its stored
        // row stamped as tracked.
        val sale = ads.addAd(login, "inbox", 1, "Shop", "Sale", 0)
        stub.addMail(login, "INBOX", "Dinner", "dan@localhost", now)
        pullToRefresh()
        await { "Sale" in screen() }
        await { ads.pixels("display") == listOf(sale.id) }
        await { bg { db.inboxAdDao().getAllInboxAdByAccountUuid(account.uuid) }.all { it.lastTracked > 0 } }
        // A second refresh on the same day must not send the display pixel again; the sleep gives
        // a stray second pixel time to arrive.
        vm.refreshMailList()
        pullToRefresh()
        await { vm.isFolderRefreshingLiveData().value == false && "Sale" in screen() }
        Thread.sleep(300)
        assertEquals(listOf(sale.id), ads.pixels("display"))
        // An ad item is swiped like a mail, and this sends the delete pixel and removes the row.
        fragment.onItemSwiped(vm.mailsUpdateLiveData.value!!.newListItems.first { it is MailListInboxAdItem })
        await { ads.pixels("delete") == listOf(sale.id) && "Sale" !in screen() }
    }

    @Test
    fun theRepositoryFiltersTheListsOfFoldersFavouritesAndSmartFolders() = bg {
        val repo = MailListRepository(Lazy { db }, host.get())
        val inbox = folderId(0)
        fun subjects(flow: Flow<List<MailListEntity>>) = runBlocking { flow.first().map { it.subject } }
        assertEquals(listOf("Lunch"), subjects(repo.getVisibleMailsFlowByFolder(inbox, setOf(MailFilter.UNREAD))))
        assertEquals(listOf("Report"), subjects(repo.getVisibleMailsFlowByFolder(inbox, setOf(MailFilter.READ))))
        assertEquals(emptyList<String>(), subjects(repo.getVisibleMailsFlowByFolder(inbox, setOf(MailFilter.ATTACHMENTS))))
        // After starring, only Report is in the favourites. After moving it to the trash, the
        // smart folder lists only Lunch, though both mails were tagged for that folder at
        // creation.
        db.mailDao().updateStarred(listOf(stored("Report").id), true)
        assertEquals(listOf("Report"), subjects(repo.getVisibleMailsFlowForFavoritesFolder(account.id, emptySet())))
        db.mailDao().moveToFolder(listOf(stored("Report").id), folderId(3))
        val general = component.virtualFolderRepository().getVirtualFolderId(account.id, 12)!!
        assertEquals(listOf("Lunch"), subjects(repo.getVisibleMailsFlowForSmartFolder(account.id, general, emptySet())))
        assertEquals("Inbox", runBlocking { repo.getFolderFlow(Folder(inbox, false)).first() }!!.name)
    }

    private companion object {
        /**
         * One day in milliseconds.
         */
        const val DAY = 86_400_000L
    }
}
