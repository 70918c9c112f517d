/*
 * Robolectric tests of the host activity's mail tab, run against MailBackendStub. They cover the
 * start folder, drawer navigation, intents, Back, One Inbox, the orders list, the newsletter page,
 * feedback, tracking and the bottom bar. setUp gives one account an inbox, a trash, three smart
 * folders and two orders, then starts HostActivity and waits for the inbox list. tearDown destroys
 * the activity, stops the stub and resets the newsletter handshake flag. Tests reach the shown
 * fragment through main and child, and wait with await, which idles the main looper between
 * checks. folder() turns a folder type into the Folder value the tab reports.
 */
package com.meltarix.portal.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.feedbackdialog.ui.FeedbackBottomSheetDialog
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.model.Folder
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.newsletter.ui.NewsletterWebViewFragment
import com.meltarix.portal.newsletter.webview.NewsletterWebHandshakeStatus
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.maildetails.MailViewActivity
import de.web.mobile.android.mail.R
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowLooper
import stubs.MailBackendStub
import testsupport.tracked
import testsupport.tracking

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val component = ComponentProvider.getApplicationComponent()
    private val login = "mia@localhost"
    private lateinit var stub: MailBackendStub
    private lateinit var account: Account
    private lateinit var controller: ActivityController<HostActivity>
    /**
     * Getters, here and below, so each read follows the current controller and fragment, also
     * after recreate().
     */
    private val activity get() = controller.get()
    private val main get() = activity.currentMainFragment as MainFragment
    private val child get() = main.childFragmentManager.findFragmentById(R.id.fragment_container)

    @Before
    fun setUp() {
        // The backend stub listens on port 8089; addAccount returns the token the local account is
        // made with.
        stub = MailBackendStub(8089).apply { start() }
        val token = stub.addAccount(login)
        stub.addFolder(login, "INBOX", "Inbox", "INBOX")
        stub.addFolder(login, "TRASH", "Trash", "TRASH")
        stub.addSmartFolder(login, "S0", "General", "general")
        stub.addSmartFolder(login, "S1", "Orders", "shopping")
        stub.addSmartFolder(login, "S2", "Newsletters", "newsletter")
        val now = System.currentTimeMillis()
        // Order 1 is a second newer than Order 2, and the expected orders lists have it first.
        stub.addMail(login, "INBOX", "Order 1", "Shop A <orders@a.example>", now - 1000, "S1")
        stub.addMail(login, "INBOX", "Order 2", "Shop B <orders@b.example>", now - 2000, "S1")
        account = component.preferences.newAccount(login, token)
        // Cleared before the activity starts, so only tracking from the activity and the test is
        // counted.
        tracking.clear()
        controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        // The start is complete once the child is the mail list on the inbox.
        await { child is MailListFragment && main.currentFolder == folder(0) }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        stub.stop()
        // The flag outlives the test, so a failure set by newsletterPageOrFallback would otherwise
        // reach later tests.
        NewsletterWebHandshakeStatus.isNewsletterHandshakeFailed = false
    }

    private fun await(condition: () -> Boolean) {
        // Up to 1200 rounds of 25 ms, about 30 seconds plus idling; the looper is idled before
        // each check so posted work is seen.
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    /**
     * Looks the type up among real folders first, then among virtual ones, and marks which one
     * matched; runs on IO because it queries the database.
     */
    private fun folder(type: Int): Folder = runBlocking(Dispatchers.IO) {
        component.mailDatabase().folderDao().getFolderId(account.id, type)?.let { Folder(it, false) }
            ?: component.virtualFolderRepository().getVirtualFolderId(account.id, type)?.let { Folder(it, true) }
            ?: Folder(-2, false) // not listed yet: matches no folder shown
    }

    private fun drawerRow(name: String) =
        activity.findViewById<LinearLayout>(R.id.navigation_drawer_items).children.map { it as TextView }.firstOrNull { it.text == name }

    private fun pick(name: String) {
        await { drawerRow(name) != null }
        drawerRow(name)!!.performClick()
    }

    /** The first lines of the orders list's rows, once it shows [count] of them. */
    private fun orders(count: Int): List<String> {
        // Rows are read again on each call because the fragment can replace its views; each row's
        // first line, like "Shop A: Order 1", is returned.
        val rows = { (child as? ShoppingListFragment)?.view?.findViewById<LinearLayout>(R.id.shopping_list_orders)?.children.orEmpty() }
        await { rows().count() == count }
        return rows().map { (it as TextView).text.lines()[0] }.toList()
    }

    // 0.1, 2.1: the app opens on the mail tab with the default account's inbox; the drawer marks it.
    @Test
    fun startShowsTheInboxOfTheDefaultAccount() {
        // A single back stack entry: the inbox list.
        assertEquals(1, main.childFragmentManager.backStackEntryCount)
        // Both the folder row and the account row are marked.
        await { drawerRow("Inbox")!!.isSelected && drawerRow(login)!!.isSelected }
    }

    // 2.2: picking folders in the drawer switches between the list, the orders and the newsletter page.
    @Test
    fun drawerSwitchesListOrdersAndNewsletterPage() {
        pick("Orders")
        assertEquals(listOf("Shop A: Order 1", "Shop B: Order 2"), orders(2))
        pick("Newsletters")
        // The page is off at first, so Newsletters opens as a list.
        await { child is MailListFragment && main.currentFolder == folder(10) }
        // With the page enabled, the second pick of Newsletters shows the web page.
        account.setIsNewsletterWebViewUserEnabled(true)
        pick("Orders")
        pick("Newsletters")
        assertTrue(child is NewsletterWebViewFragment)
        pick("Trash")
        await { child is MailListFragment && main.currentFolder == folder(3) }
    }

    // 2.3: an intent naming an account and folder (as a notification sends it) opens that folder.
    @Test
    fun intentOpensItsFolder() {
        // newIntent hands the intent to the running activity instead of starting a new one.
        controller.newIntent(
            Intent().putExtra(MailIntentResolver.EXTRA_ACCOUNT_ID, account.id).putExtra(MailIntentResolver.EXTRA_FOLDER, folder(3)),
        )
        await { main.currentFolder == folder(3) }
    }

    // 2.4: Back leaves the orders and Trash for the inbox, which the drawer marks; from the inbox it leaves the app.
    @Test
    fun backGoesBackInsideTheTab() {
        pick("Orders")
        // Back from Orders returns to the inbox list.
        activity.onBackPressedDispatcher.onBackPressed()
        await { child is MailListFragment && main.currentFolder == folder(0) }
        pick("Trash")
        await { main.currentFolder == folder(3) }
        activity.onBackPressedDispatcher.onBackPressed()
        await { main.currentFolder == folder(0) && drawerRow("Inbox")!!.isSelected }
        assertTrue(!activity.isFinishing)
        // From the inbox, Back finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    // 2.14, 2.13: with One Inbox chosen the tab starts on the smart inbox with its header and category rows, which a
    // pull refreshes; Back from a category returns there.
    @Test
    fun oneInboxStartsOnTheSmartInbox() {
        // The flags are read at start, so the activity is destroyed and rebuilt. Order 3 is added
        // in between, so it is new when the smart inbox loads.
        account.apply { isOneInboxActive = true; isOneInboxChosen = true }
        controller.pause().stop().destroy()
        stub.addMail(login, "INBOX", "Order 3", "Shop C <orders@c.example>", System.currentTimeMillis(), "S1")
        controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        val header = { (child as? MailListFragment)?.view?.findViewById<View>(R.id.mail_list_categories_header) }
        await { main.currentFolder == folder(12) && header()?.isVisible == true }
        val rows = { (child as MailListFragment).requireView().findViewById<RecyclerView>(R.id.mail_list_recycler).children }
        // Finds the category row whose preview names the sender.
        val orders = { sender: String -> rows().firstOrNull { it.findViewById<TextView>(R.id.mailListFolderPreview)?.text?.contains(sender) == true } }
        // The orders row shows Shop C with its new label.
        await { orders("Shop C")?.findViewById<View>(R.id.mailListFolderNewLabel)?.isVisible == true }
        stub.addMail(login, "INBOX", "Order 4", "Shop D <orders@d.example>", System.currentTimeMillis(), "S1")
        (child as MailListFragment).viewModel.refreshFolder() // as a pull does
        await { orders("Shop D") != null }
        pick("Newsletters")
        await { main.currentFolder == folder(10) }
        activity.onBackPressedDispatcher.onBackPressed()
        // Back returns to the smart inbox, whose drawer row is General.
        await { main.currentFolder == folder(12) && drawerRow("General")!!.isSelected }
    }

    // 6.9: the pull-to-refresh pixel names the folder loaded and the account shown, also after a recreation.
    @Test
    fun pullToRefreshIsTrackedWithTheFolderAndTheAccount() {
        // runBlocking waits for the suspend call, so the event is recorded before it is read.
        runBlocking { (child as MailListFragment).viewModel.onPullToRefresh() }
        assertEquals(listOf("foldername=inbox"), tracked("event.maillist.pulltorefresh", account.id))
        controller.recreate()
        await { child is MailListFragment && main.currentFolder == folder(0) }
        runBlocking { (child as MailListFragment).viewModel.onPullToRefresh() }
        // After the recreation a second pull adds a second, identical entry.
        assertEquals(listOf("foldername=inbox", "foldername=inbox"), tracked("event.maillist.pulltorefresh", account.id, 2))
    }

    // 2.5: the menu's feedback item shows the sheet once; sending needs a text and is tracked.
    @Test
    fun feedbackSheetShowsOnce() {
        // Selecting the item twice still leaves one sheet; single() fails otherwise.
        repeat(2) { activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_feedback)) }
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<FeedbackBottomSheetDialog>().single().requireView()
        val input = sheet.findViewById<TextInputLayout>(R.id.feedback_input)
        // Sending with no text shows the warning instead.
        sheet.findViewById<TextView>(R.id.feedback_positive).performClick()
        assertEquals(activity.getString(R.string.feedback_dialog_warning_text), input.error)
        input.editText!!.setText("Fine")
        sheet.findViewById<TextView>(R.id.feedback_positive).performClick()
        // Exactly one sent event, carrying campaign, variant and the text.
        val sent = tracked("event.feedback.sent", account.id).single()
        assertTrue(sent.startsWith("campaign=maillist&variant=default&") && sent.endsWith("text=Fine"))
    }

    // 2.6: the host's drawer toggle comes from the mail tab and tracks opening for the account shown.
    @Test
    fun drawerToggleTracksOpening() {
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        // Robolectric draws no frames: the drawer slides open only while its views are drawn.
        val root = activity.window.decorView
        // A bitmap canvas the size of the window, for the draws below.
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // 40 rounds of 20 ms of looper time, each followed by a draw.
        repeat(40) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            root.draw(canvas)
        }
        assertTrue(activity.isDrawerOpened)
        assertTrue(tracked("event.navigationdrawer.open", account.id).isNotEmpty())
    }

    // 2.7: turning the newsletter page on shows it; when it fails, the newsletters open in the list.
    @Test
    fun newsletterPageOrFallback() {
        // Subscribing turns on the user flag and loads the page in the child's WebView.
        main.subscribeToNewsletterWebview()
        assertTrue(account.isNewsletterWebViewUserEnabled)
        val web = shadowOf(child!!.requireView() as WebView)
        assertEquals(activity.getString(R.string.newsletter_webview_url), web.lastLoadedUrl)
        // The request carries the account's access token as a bearer header.
        assertEquals("Bearer ${account.accessToken}", web.lastAdditionalHttpHeaders["Authorization"])
        @Suppress("DEPRECATION")
        web.webViewClient.onReceivedError(child!!.requireView() as WebView, -6, "refused", web.lastLoadedUrl)
        await { child is MailListFragment && main.currentFolder == folder(10) }
        assertTrue(NewsletterWebHandshakeStatus.isNewsletterHandshakeFailed)
    }

    // 2.8: the orders' shop filters survive the activity's recreation and reach the next orders list.
    @Test
    fun shoppingListFiltersSurviveRecreation() {
        pick("Orders")
        // Waits for both orders before filtering.
        orders(2)
        // Clicking the Shop B chip filters the list.
        child!!.requireView().findViewById<ChipGroup>(R.id.shopping_list_filters).children.first { (it as TextView).text == "Shop B" }.performClick()
        controller.recreate()
        // After the recreation, leaving Orders and coming back still shows only Shop B's order.
        pick("Inbox")
        await { child is MailListFragment }
        pick("Orders")
        assertEquals(listOf("Shop B: Order 2"), orders(1))
    }

    // 2.9: the mail view hands back a mail's smart-inbox category, which opens in the tab.
    @Test
    fun aCategoryPickedInTheMailViewOpensInTheTab() {
        val row = { (child as MailListFragment).requireView().findViewById<RecyclerView>(R.id.mail_list_recycler).children
            .firstOrNull { it.findViewById<TextView>(R.id.mail_list_item_subject)?.text == "Order 1" } }
        await { row() != null }
        // Clicking Order 1 starts the mail view for a result.
        row()!!.performClick()
        var opened: Intent? = null
        // Keeps the started intent so it can open the mail view and later carry its result back.
        await { shadowOf(activity).nextStartedActivityForResult?.also { opened = it.intent } != null }
        val view = Robolectric.buildActivity(MailViewActivity::class.java, Intent(opened)).setup().get()
        val category = { view.findViewById<LinearLayout>(R.id.mail_view_categories)?.children?.firstOrNull() as TextView? }
        await { category()?.text == "Orders" }
        category()!!.performClick()
        // The mail view's result is passed back to the host through its shadow, since these two
        // activities run under separate controllers.
        shadowOf(activity).receiveResult(opened, shadowOf(view).resultCode, shadowOf(view).resultIntent)
        // The Orders category opens the orders list in the tab.
        await { child is ShoppingListFragment }
    }

    // 2.10: the bottom bar makes room for an action mode; the tabs switch between mail and news.
    @Test
    fun tabsAndBottomBar() {
        val container = main.requireView()
        val barHeight = activity.resources.getDimensionPixelSize(R.dimen.action_mode_toolbar_min_height)
        // The tab leaves room at the bottom equal to the action mode bar's height.
        assertEquals(barHeight, container.paddingBottom)
        // onCreateActionMode returns true so the mode starts; the other callbacks do nothing.
        val mode = activity.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onDestroyActionMode(mode: ActionMode) = Unit
        })!!
        // While the mode is shown the padding is 0, and finishing the mode restores it.
        assertEquals(0, container.paddingBottom)
        mode.finish()
        assertEquals(barHeight, container.paddingBottom)
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bar.selectedItemId = R.id.tab_news
        // The news tab replaces the mail tab's fragment.
        assertTrue(activity.currentMainFragment !is MainFragment)
        bar.selectedItemId = R.id.tab_mail
        // Returning to mail reopens the inbox list.
        await { child is MailListFragment && main.currentFolder == folder(0) }
    }

    // 2.11: the tab tells its account and folder; updateSelectedFolder marks a folder in the drawer.
    @Test
    fun currentAccountAndFolder() {
        assertEquals(account.id, main.currentAccountId)
        main.updateSelectedFolder(folder(3))
        // The drawer marks Trash and unmarks Inbox.
        await { drawerRow("Trash")!!.isSelected && !drawerRow("Inbox")!!.isSelected }
    }

    // 7.6: the orders list gets its fields through the checked-in members injector.
    @Test
    fun shoppingListFragmentIsInjected() {
        pick("Orders")
        val orders = child as ShoppingListFragment
        // The injected fields are the component's own instances.
        assertSame(component.tracker(), orders.mailModuleTracker)
        assertSame(component.preferences, orders.preferences)
        // The injected list still loads both orders.
        assertEquals(2, orders(2).size)
    }
}
