/*
 * Tests the news module: its push subscription when accounts are added, its web page and category
 * drawer inside HostActivity, and how the module is wired into the host. startStub starts NewsStub
 * on the port of the configured news push URL and clears both its subscriptions and the recorded
 * tracking, so each test starts empty. addAccount goes through the module host, so the news module
 * sees the new account. openNews opens the news screen from the menu and uses settleDrawer to let
 * the drawer animation finish before anything is checked.
 */
package com.meltarix.portal.news

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.modules.AttentionMessageSharedPreferences
import com.meltarix.portal.news.preferences.NewsPreferenceActivity
import com.meltarix.portal.news.preferences.NewsPreferenceManager
import com.meltarix.portal.news.push.NewsPushHandler
import com.meltarix.portal.news.push.SubscriptionType
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.preferences.AboutActivity
import de.web.mobile.android.mail.R
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper
import stubs.NewsStub
import java.util.concurrent.TimeUnit
import testsupport.tracked
import testsupport.tracking

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val component = ComponentProvider.getApplicationComponent()
    /**
     * Cast to the concrete class so the test can reach its injected fields.
     */
    private val newsModule = component.moduleHost().newsModule as NewsModule
    private lateinit var stub: NewsStub

    @Before
    fun startStub() {
        // The port is taken from the app's configured push URL, so the stub listens where the app
        // sends.
        stub = NewsStub.start(Uri.parse(app.getString(R.string.news_push_base_url)).port)
        stub.clear()
        tracking.clear()
    }

    private fun addAccount(loginName: String) = runBlocking { component.moduleHost().addAccount(loginName) }

    // 5.9: the first account is the news push account; adding it registers it at the news push server.
    @Test
    fun addedNewsPushAccountIsSubscribedAtTheServerOthersAreNot() {
        val first = addAccount("first@example.com")
        // Exactly one subscription, for the first account's uuid with the badge type, and one
        // automatic push-on tracking event.
        assertEquals(listOf("${first.uuid} NEWS_BADGE"), stub.subscriptions().map { it.toString() })
        assertEquals(listOf(""), tracked(MailTrackerSections.NEWS_PUSH_ON_AUTO.name, first.id))
        assertEquals(first.id, NewsPreferenceManager().newsPushAccountId)

        addAccount("second@example.com")
        // The second account adds no subscription. The sleep gives a late tracking event time to
        // appear before the count is checked.
        assertEquals(1, stub.subscriptions().size)
        Thread.sleep(300)
        assertEquals(1, tracked(MailTrackerSections.NEWS_PUSH_ON_AUTO.name).size)
    }

    @Test
    fun featureOffSubscribesNothing() {
        // The feature flag is written before the account is added, so the add already sees it
        // switched off.
        app.getSharedPreferences("features", Context.MODE_PRIVATE).edit()
            .putBoolean(FeatureEnum.BREAKING_NEWS_ALWAYS_SUBSCRIBED.name, false).commit()
        addAccount("first@example.com")
        assertTrue(stub.subscriptions().isEmpty())
        Thread.sleep(300)
        assertTrue(tracked(MailTrackerSections.NEWS_PUSH_ON_AUTO.name, count = 0).isEmpty())
    }

    @Test
    fun failedRegistrationThrowsAndKeepsTheStoredAccount() {
        // Stored directly in preferences, so no registration has run yet.
        val account = component.preferences.newAccount("first@example.com")
        // Only the path is changed, so the request reaches the stub's host but not its news push
        // path.
        val wrongUrl = app.getString(R.string.news_push_base_url).replace("/newspush/", "/missing/")
        try {
            NewsPushCommandWrapper(OkHttpClient(), wrongUrl).registerForNewsPush(account, SubscriptionType.NEWS_BADGE)
            fail()
        } catch (expected: CommandException) {
        }
        // The failed registration must not record this account as the news push account.
        assertEquals(NewsPreferenceManager.NO_ACCOUNT, NewsPreferenceManager().newsPushAccountId)
    }

    private fun openNews(): HostActivity {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_news))
        settleDrawer(activity)
        return activity
    }

    // Robolectric draws no frames: the drawer's slide advances only when its views are drawn.
    private fun settleDrawer(activity: HostActivity) {
        val root = activity.window.decorView
        // The bitmap matches the decor view's size, so every view in the window is drawn.
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // 40 rounds of 20 ms of main-looper time, each followed by a draw, give the drawer 800 ms
        // to settle.
        repeat(40) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            root.draw(canvas)
        }
    }

    // 5.10: the news tab loads its category page with the device info.
    @Test
    fun newsPageGetsTheDeviceInfo() {
        val account = addAccount("first@example.com")
        val web = shadowOf(openNews().findViewById<WebView>(R.id.news_web_view))
        assertEquals(app.getString(R.string.news_base_url) + "top", web.lastLoadedUrl)
        // The device info travels as JSON in an extra request header, and it must hold exactly
        // these keys.
        val info = JSONObject(web.lastAdditionalHttpHeaders[NewsFragment.DEVICE_INFO_HEADER]!!)
        assertEquals(
            setOf("apilevel", "appvers", "net", "screensizewidth", "screensizeheight", "d", "hw", "orientation", "userlevel", "hids"),
            info.keys().asSequence().toSet(),
        )
        assertEquals(35, info.getInt("apilevel"))
        assertEquals("android", info.getString("d"))
        assertEquals("free", info.getString("userlevel"))
        // The hashed IDs list starts with the added account's hashed ID.
        assertEquals(account.hashedAccountId, info.getJSONArray("hids").getString(0))
    }

    // 5.11: the drawer lists the categories; a click shows the category and closes the drawer.
    @Test
    fun drawerShowsCategoryAndOpensSettingsAndAbout() {
        val activity = openNews()
        assertTrue(activity.isDrawerOpened)
        assertEquals(app.getString(R.string.news_navigation_drawer_title), activity.title)
        val list = activity.findViewById<ListView>(R.id.news_drawer_list)
        // Five categories. Position 1 is politics, which the click must show in the title and load
        // as the page.
        assertEquals(5, list.adapter.count)
        val row = list.adapter.getView(1, null, list)
        list.performItemClick(row, 1, 1)
        settleDrawer(activity)
        assertEquals(app.getString(R.string.news_category_politics), activity.findViewById<TextView>(R.id.news_category_title).text)
        assertEquals(app.getString(R.string.news_base_url) + "politics",
            shadowOf(activity.findViewById<WebView>(R.id.news_web_view)).lastLoadedUrl)
        assertFalse(activity.isDrawerOpened)

        activity.findViewById<View>(R.id.toolbarSettingsImageButton).performClick()
        // The settings button opens the news preferences. The about footer's intent, when started,
        // shows the news text.
        assertEquals(NewsPreferenceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.aboutFooterLayout).performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, about.findViewById<View>(R.id.aboutNewsTextView).visibility)
    }

    // 5.12: the app started the module through the host; its fields came from the component.
    @Test
    fun moduleIsPluggedInWithInjectedFields() {
        // The module's tracker is the very instance the component provides.
        assertSame(component.tracker(), newsModule.tracker)
        assertSame(newsModule.accountEventHandler, newsModule.getAccountEventsHandler())
        assertEquals(NewsPreferenceActivity::class.java.name, newsModule.getSettings().getSettingsIntent(app).component!!.className)

        val hostAccount = HostAccount("uuid")
        assertNull(newsModule.getAttentionMessage(hostAccount))
        assertTrue(newsModule.getPush() is NewsPushHandler)
        // A breaking-news push is handled and yields a high-priority message whose ID is the hash
        // of the news ID.
        assertTrue(newsModule.getPush()!!.onMessageReceived(mapOf("type" to "breaking_news", "newsId" to "n1")))
        val message = newsModule.getAttentionMessage(hostAccount)!!
        assertEquals(AttentionMessage.Priority.HIGH to "n1".hashCode(), message.priority to message.id)

        newsModule.onAttentionMessageDisplayed(message.id)
        // Once reported as displayed, the message is gone and a display tracking event is
        // recorded.
        assertNull(newsModule.getAttentionMessage(hostAccount))
        assertTrue(tracked(MailTrackerSections.NEWS_ATTENTION_MESSAGE_DISPLAYED.name).isNotEmpty())

        // With the debug badge mode on, a message is returned again, now at low priority.
        app.getSharedPreferences("attention_messages", Context.MODE_PRIVATE).edit()
            .putBoolean(AttentionMessageSharedPreferences.KEY_DEBUG_NEWS_BADGE_MODE, true).commit()
        assertEquals(AttentionMessage.Priority.LOW, newsModule.getAttentionMessage(hostAccount)!!.priority)
    }
}
