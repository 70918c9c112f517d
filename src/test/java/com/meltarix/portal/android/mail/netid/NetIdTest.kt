/*
 * Exercises the deep-link authorize activity with Robolectric and Compose. Each test opens an
 * authorize URI carrying a partner client id, a redirect uri and a state, then drives the account
 * picker and loading screens through the Compose rule. signInAsWebView plays the web view's part,
 * following the shared-login hops over OkHttp until the partner callback. setUp starts the mail
 * backend stub with the authorization stub built on it and registers one account, and tearDown
 * closes every launched scenario before stopping the stub. Outcomes are read from the redirect
 * intent the activity starts, from snackbar texts, and directly from the account helpers, screen
 * state and service communicator.
 */
package com.meltarix.portal.android.mail.netid

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.netid.model.NetIdAccount
import com.meltarix.portal.android.mail.netid.ui.LoginType
import com.meltarix.portal.android.mail.netid.ui.NetIdActivity
import com.meltarix.portal.android.mail.netid.ui.NetIdBrand
import com.meltarix.portal.android.mail.netid.ui.NetIdState
import com.meltarix.portal.injection.ComponentProvider
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.MailBackendStub
import stubs.NetIdStub

@RunWith(RobolectricTestRunner::class)
class NetIdTest {

    /**
     * An empty rule, since activities are launched through ActivityScenario rather than by the
     * rule.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val preferences = ComponentProvider.getApplicationComponent().preferences
    private val anna = "anna@localhost"
    private val ben = "ben@localhost"
    private lateinit var stub: MailBackendStub
    private lateinit var netId: NetIdStub
    private lateinit var annaToken: String

    @Before
    fun setUp() {
        stub = MailBackendStub(8089).apply { start() }
        // Built on the mail stub and the same port, so it answers for the accounts and tokens that
        // stub holds.
        netId = NetIdStub(stub, 8089)
        annaToken = stub.addAccount(anna)
        // Only this account is registered in the app; tests that need a second add it themselves.
        preferences.newAccount(anna, annaToken)
    }

    /**
     * Collected so tearDown can close every scenario a test opened.
     */
    private val scenarios = mutableListOf<ActivityScenario<NetIdActivity>>()

    @After
    fun tearDown() {
        scenarios.forEach { it.close() }
        stub.stop()
    }

    /**
     * extra is appended as is, so it must start with &. The redirect uri is percent-encoded, and
     * state s1 is expected back on every redirect.
     */
    private fun deepLink(extra: String = "") =
        Uri.parse("de.web.androidmail.netid://authorize?client_id=partner&redirect_uri=partner%3A%2F%2Fcallback&state=s1$extra")

    /** Opens the deep link as the system does: the app's manifest picks the activity. */
    private fun open(uri: Uri): NetIdActivity {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Resolving through the package manager makes the manifest choose the activity. The intent
        // is then made explicit for ActivityScenario, and the non-null assertion fails the test if
        // nothing handles the link.
        intent.setClassName(app, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        lateinit var activity: NetIdActivity
        // onActivity runs before launch returns, so activity is assigned by the time it is
        // returned.
        scenarios += ActivityScenario.launch<NetIdActivity>(intent).onActivity { activity = it }
        return activity
    }

    /**
     * Substring match, so texts with surrounding words also count. The wait throws after 5 seconds
     * if the text never appears.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Breadth-first search from the decor view. With no WebView in the tree, removeFirst throws on
     * the empty deque.
     */
    private fun NetIdActivity.webView(): WebView {
        val views = ArrayDeque<View>(listOf(window.decorView))
        while (true) {
            val view = views.removeFirst()
            if (view is WebView) return view
            if (view is ViewGroup) (0 until view.childCount).forEach { views += view.getChildAt(it) }
        }
    }

    /**
     * A main-frame GET without headers, enough for the web view client's shouldOverrideUrlLoading.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Goes where the web view would from the loaded shared-login URL, up to the partner's redirect. */
    private fun signInAsWebView(activity: NetIdActivity): String {
        val webView = activity.webView()
        // Keeps the session cookies across hops, as the web view would. Cookie.matches filters
        // them by domain and path for each request.
        val jar = object : CookieJar {
            val cookies = mutableListOf<Cookie>()
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) { this.cookies += cookies }
            override fun loadForRequest(url: HttpUrl) = cookies.filter { it.matches(url) }
        }
        // Redirects are not followed automatically, so every hop's Location can be handed to the
        // web view client.
        val http = OkHttpClient.Builder().followRedirects(false).cookieJar(jar).build()
        // Starts from the URL the activity loaded into the web view.
        var url = shadowOf(webView).lastLoadedUrl
        while (!url.startsWith("partner:")) {
            http.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val next = response.header("Location")
                    ?: Regex("href=\"([^\"]+)\"").find(response.body!!.string())!!.groupValues[1].replace("&amp;", "&")
                // The partner callback is kept verbatim; any other target is resolved against the
                // current URL.
                url = if (next.startsWith("partner:")) next else url.toHttpUrl().resolve(next).toString()
            }
            // Each hop is offered to the activity's client, so the final partner URL is what makes
            // the activity finish.
            webView.webViewClient.shouldOverrideUrlLoading(webView, request(url))
        }
        rule.waitUntil(5_000) { activity.isFinishing }
        return url
    }

    /**
     * Drains the started-activity queue until an intent with the partner scheme turns up, or
     * returns null. Intents taken from the queue are consumed.
     */
    private fun redirectedTo(): String? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.data?.scheme == "partner" }?.dataString

    // 4.1, 4.2
    @Test
    fun deepLinkShowsTheAccountsPickedOneSignsInAndBackGoesToTheViewModel() {
        preferences.newAccount(ben, stub.addAccount(ben))
        // login_hint names the second account, so it starts out selected.
        val activity = open(deepLink("&login_hint=$ben"))
        waitFor(anna)
        rule.onNodeWithText(ben).assertIsSelected()
        rule.onNodeWithText(anna).performClick()
        // The button renders its label in upper case, so the lookup does too.
        rule.onNodeWithText(app.getString(R.string.button_continue).uppercase()).performClick()
        waitFor(app.getString(R.string.netid_loading_title))

        // Back from the loading screen returns to the picker, where a different account can be
        // chosen.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor(app.getString(R.string.netid_account_picker_title))
        rule.onNodeWithText(ben).performClick()
        rule.onNodeWithText(app.getString(R.string.button_continue).uppercase()).performClick()
        waitFor(app.getString(R.string.netid_loading_title))

        val redirect = Uri.parse(signInAsWebView(activity))
        // The code resolves to the account picked last, not the one tried first.
        assertEquals(ben, netId.loginNameOfCode(redirect.getQueryParameter("code")))
        assertEquals("s1", redirect.getQueryParameter("state"))
        assertEquals(redirect.toString(), redirectedTo())
    }

    // 4.3
    @Test
    fun loadingScreenShowsTitleSubtitlePoweredByAndTheAccountInTheTopBar() {
        open(deepLink())
        waitFor(app.getString(R.string.netid_loading_title))
        rule.onNodeWithText(anna).assertExists()
        // The subtitle resource carries a <VAR> placeholder that the screen fills with the login.
        rule.onNodeWithText(app.getString(R.string.netid_loading_subtitle_soft).replace("<VAR>", anna)).assertExists()
        rule.onNodeWithText(app.getString(R.string.powered_by)).assertExists()
    }

    // 4.4
    @Test
    fun hardLoginShowsThePageCatchesTheRedirectAndOpensNewWindowsInCustomTabs() {
        // prompt=login selects the hard login, which uses the other subtitle.
        val activity = open(deepLink("&prompt=login"))
        waitFor(app.getString(R.string.netid_loading_subtitle_hard).replace("<VAR>", anna))
        val webView = activity.webView()
        // Once the page has rendered it shows in place of the loading content.
        webView.webViewClient.onPageCommitVisible(webView, shadowOf(webView).lastLoadedUrl)
        // The powered-by text disappearing shows that the loading content was replaced.
        rule.waitUntil(5_000) { rule.onAllNodesWithText(app.getString(R.string.powered_by)).fetchSemanticsNodes().isEmpty() }

        // Hands the chrome client a transport the way a page's request for a new window does. A
        // true return means it set a web view into the transport.
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = webView.WebViewTransport() }
        assertTrue(webView.webChromeClient!!.onCreateWindow(webView, false, true, message))
        val window = (message.obj as WebView.WebViewTransport).webView
        // A link in the new window does not load there; it starts a Custom Tab intent with a
        // session extra.
        window.webViewClient.shouldOverrideUrlLoading(window, request("http://localhost:8089/help"))
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals("http://localhost:8089/help", tab.dataString)
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        // The page stays signed in as before, and the flow still ends at the partner callback.
        assertTrue(signInAsWebView(activity).startsWith("partner://callback?code="))
    }

    // 4.5
    @Test
    fun errorsShowTheirSnackbarThenRedirectOrClose() {
        val closed = open(deepLink())
        waitFor(app.getString(R.string.netid_loading_title))
        // The top bar's back button cancels. The cancelled snackbar shows first, then an
        // access_denied redirect follows with the state.
        rule.onNodeWithContentDescription(app.getString(R.string.button_back)).performClick()
        waitFor(app.getString(R.string.netid_error_cancelled))
        rule.waitUntil(5_000) { closed.isFinishing }
        assertEquals("partner://callback?error=access_denied&state=s1", redirectedTo())

        // The stub no longer accepts the token, so the request fails and the partner gets
        // temporarily_unavailable.
        preferences.availableAccounts.single().accessToken = "revoked"
        val refused = open(deepLink())
        waitFor(app.getString(R.string.netid_error_network))
        rule.waitUntil(5_000) { refused.isFinishing }
        assertEquals("partner://callback?error=temporarily_unavailable&state=s1", redirectedTo())

        // Without a redirect uri there is nowhere to report to: the screen just closes.
        val invalid = open(Uri.parse("de.web.androidmail.netid://authorize?client_id=partner"))
        waitFor(app.getString(R.string.netid_error_invalid_request))
        rule.waitUntil(5_000) { invalid.isFinishing }
        assertNull(redirectedTo())
    }

    // 4.6
    @Test
    fun defaultOrFirstAccountAndTheLogosOfEachBrand() {
        val a = NetIdAccount("a", anna)
        val b = NetIdAccount("b", ben, isDefault = true)
        // The account flagged default wins over list order; with no flag the first is taken, and
        // an empty list gives null.
        assertEquals(b, listOf(a, b).getDefaultOrFirst())
        assertEquals(a, listOf(a, b.copy(isDefault = false)).getDefaultOrFirst())
        assertNull(emptyList<NetIdAccount>().getDefaultOrFirst())
        val gmx = NetIdState.AccountPickerScreen(NetIdBrand.GMX, LoginType.SOFT_LOGIN, accounts = listOf(a))
        val webde = gmx.copy(brand = NetIdBrand.WEBDE)
        // One brand uses the same drawable twice; the other has an outlined powered-by logo.
        assertEquals(listOf(R.drawable.ic_logo_gmx, R.drawable.ic_logo_gmx), listOf(gmx.brandLogo.id, gmx.poweredByLogo.id))
        assertEquals(listOf(R.drawable.ic_logo_webde, R.drawable.ic_logo_webde_outlined), listOf(webde.brandLogo.id, webde.poweredByLogo.id))
    }

    // 4.7
    @Test
    fun sharedLoginUrlComesFromTheServiceForTheAccountsOwnLogin() = runBlocking {
        val uuid = preferences.availableAccounts.single().uuid
        // The communicator is bound to the account's uuid, so its requests carry that account's
        // token.
        val communicator = NetIdModule.adapter.getNetIdServiceCommunicator(uuid, NetIdModule.okHttpClient)
        val response = communicator.requestSharedLoginUrl("http://localhost:8089/netid/authorize", anna)
        assertTrue(response.body()!!.url.startsWith("http://localhost:8089/netid/signin?session="))
        // Another login is answered with 403 as a plain response code, not as an exception.
        assertEquals(403, communicator.requestSharedLoginUrl("http://localhost:8089/netid/authorize", ben).code())
        preferences.availableAccounts.single().accessToken = "revoked"
        // With the token revoked and an empty URL, the call throws RequestException instead of
        // returning a response.
        assertTrue(runCatching { communicator.requestSharedLoginUrl("", anna) }.exceptionOrNull() is RequestException)
    }
}
