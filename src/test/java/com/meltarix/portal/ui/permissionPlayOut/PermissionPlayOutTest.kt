/*
 * Runs the PPP flow end to end under Robolectric through PermissionPlayOutLogicViewModel,
 * HostActivity and PermissionPlayOutDialogFragment. ConsentStub on port 8091 serves forced layers,
 * tokens and landing pages and records answers. Tracking is read through the tracked helper.
 * `await` polls while it drains the main looper, `check` runs one whole check and returns the
 * layer it asked for, and `navigate` sends a URL to the dialog's WebViewClient as a redirect. The
 * consent and tracking servers are cleared before each test, and tests set config keys before they
 * start a check.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Headers.Companion.toHeaders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.ConsentStub
import java.util.concurrent.TimeUnit
import testsupport.tracked
import testsupport.tracking

@RunWith(RobolectricTestRunner::class)
class PermissionPlayOutTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val component = ComponentProvider.getApplicationComponent()
    private val consent = ConsentStub.start(8091)
    /**
     * The same config file the helper reads; tests set mode, timers and back-button behaviour
     * here.
     */
    private val config = app.getSharedPreferences("permission_play_out_config", Context.MODE_PRIVATE)

    @Before
    fun clear() {
        // Forgets forced layers, token delays and recorded answers, so each test starts with none.
        consent.clear()
        // Drops pixels from earlier tests, so tracked() sees only this test's events.
        tracking.clear()
    }

    private fun account(login: String) = component.preferences.newAccount(login, "token-$login")

    /**
     * Polls for up to 10 s and returns the first non-null value, or null when time runs out.
     */
    private fun <T> await(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            // Runs the work posted to the main thread, without which LiveData updates and dialog
            // transactions would not happen.
            ShadowLooper.idleMainLooper()
            value()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    /** Runs one app-start check and returns the layer it asks to show, or null. */
    private fun check(vm: PermissionPlayOutLogicViewModel = component.permissionPlayOutLogicViewModel(), usecase: Usecase = Usecase.Appstart): PPPDialogInfoWrapper? {
        // The check runs asynchronously; the "ua" user agent id goes into the consent parameters.
        vm.checkPermissionPlayOut(usecase, "ua")
        // Waits for the whole check (it stores its time after asking for a layer); an asked layer counts as shown.
        await { if (vm.showPPPDialogEvent.value != null) vm.displayPppRequestHandled(); if (vm.isPPPInitializationInProgress()) null else true }
        // Read once: it is null when no layer was asked for, or when the content was already
        // taken.
        return vm.showPPPDialogEvent.value?.getContentIfNotHandled()
    }

    private fun webView(dialog: PermissionPlayOutDialogFragment) = dialog.requireView().findViewById<WebView>(R.id.ppp_webview)!!

    /**
     * Builds a main-frame GET redirect, so the fragment's WebViewClient treats the URL as a page
     * navigation; returns whether the client took it.
     */
    private fun navigate(webView: WebView, url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun appStartShowsTheForcedLayerOfTheDueAccountOnTheConsentPage() {
        account("anna@web.de")
        consent.forceLayer("token-anna@web.de", "tcf-update")
        // setup() runs the activity through resume, which starts the app-start check on its own.
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val dialog = await { activity.supportFragmentManager.findFragmentByTag(HostActivity.PPP_DIALOG_TAG) as PermissionPlayOutDialogFragment? }!!
        val vm = ViewModelProvider(activity)[PermissionPlayOutLogicViewModel::class.java]
        // The check counts as in progress for as long as the dialog is open.
        assertTrue(vm.isPPPInitializationInProgress())
        assertTrue(tracked("event.ppp.layer.progress").isNotEmpty())

        val webView = webView(dialog)
        val url = shadowOf(webView).lastLoadedUrl
        // The landing URL carries the portal derived from the web.de login.
        assertTrue(url.startsWith("http://localhost:8091/ppp/android/landing?portal=webde&"))
        // Redirects are off so the Location header of the accept answer can be read.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        // Sends the headers the WebView loaded with, so the server sees the same token as for the
        // WebView's request.
        val page = http.newCall(Request.Builder().url(url).headers(shadowOf(webView).lastAdditionalHttpHeaders.toHeaders()).build())
            .execute().body!!.string()
        assertTrue(page.contains("<title>tcf-update</title>"))

        // Accepting on the page records the answer and sends the layer to its close URL.
        val accept = "http://localhost:8091" + Regex("href=\"([^\"]*accept)\"").find(page)!!.groupValues[1]
        val closeUrl = http.newCall(Request.Builder().url(accept).build()).execute().header("Location")!!
        // The close URL is taken over by the client, which dismisses the dialog and ends the
        // check.
        assertTrue(navigate(webView, closeUrl))
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag(HostActivity.PPP_DIALOG_TAG))
        assertFalse(vm.isPPPInitializationInProgress())
        assertEquals("tcf-update" to "accept", consent.answers().single().let { it.layer to it.decision })
    }

    @Test
    fun leadgenAdShowsItsLayerForItsAccount() {
        account("ben@gmx.net")
        val carl = account("carl@gmx.at")
        // The arguments are the layer, the funnel and carl's uuid, so carl is chosen although ben
        // was created first; 2000 is the close timer.
        val info = check(usecase = Usecase.LeadgenAd("leadgen-layer", "funnel-7", carl.uuid, 2000))!!
        assertEquals(carl.id, info.accountId)
        assertEquals("leadgen-layer", info.pppSettings.forcePermissionLayer)
        assertEquals("funnel-7", info.pppSettings.consentParameters.funnelId)
        // The portal "gmxat" comes from carl's gmx.at domain.
        assertEquals("gmxat", info.pppSettings.portal)
    }

    @Test
    fun forcedModeGivesUpWhenTheTokenIsLate() {
        account("dora@web.de")
        consent.forceLayer("token-dora@web.de", "tcf-update")
        // A token delay of 2000 ms is longer than the 300 ms limit set below, so the token step
        // times out.
        consent.setTokenDelay(2000)
        // 300 is below the 5000 cap, so it is used as it stands.
        config.edit().putLong("maxTimeForAccessTokenCreation", 300).commit()
        val vm = component.permissionPlayOutLogicViewModel()
        // After the token timeout no layer is asked for.
        assertNull(check(vm))
        assertEquals("AccessToken Timeout reached", vm.debugToastEvent.value?.getContentIfNotHandled())
        assertEquals(
            "pppstep=token&permtype=tcf-update&permmode=forced",
            tracked("event.ppp.layer.timeout").single(),
        )
        assertFalse(vm.isPPPInitializationInProgress())
    }

    @Test
    fun modeDecidesBetweenForcedAndCampaignLayer() {
        account("emil@web.de")
        consent.forceLayer("token-emil@web.de", "tcf-update")
        val checks = app.getSharedPreferences("permission_play_out_pref", Context.MODE_PRIVATE)
        // Clears the stored check times, so each call is due again and only the mode decides.
        fun layerIn(mode: String): String? {
            checks.edit().clear().commit()
            config.edit().putString("mode", mode).commit()
            return check()?.pppSettings?.forcePermissionLayer
        }
        // CAMPAIGN ignores the forced layer and asks for the campaign layer, which has an empty
        // name.
        assertEquals("", layerIn("CAMPAIGN"))
        assertEquals("tcf-update", layerIn("FORCED"))
        consent.clear()
        // FORCED with no forced layer asks for nothing.
        assertNull(layerIn("FORCED"))
        // ALL falls back to the campaign layer when no layer is forced.
        assertEquals("", layerIn("ALL"))
    }

    @Test
    fun appStartsCheckTheDueAccountsInTurn() {
        val first = account("fritz@web.de")
        val second = account("gina@web.de")
        val third = account("hans@web.de")
        // Turns the feature off for the second account alone, using the key
        // "<uuid>.PERMISSION_PLAY_OUT", so only the first and third accounts take turns.
        app.getSharedPreferences("features", Context.MODE_PRIVATE).edit().putBoolean(second.uuid + ".PERMISSION_PLAY_OUT", false).commit()
        // The third start picks the account checked longest ago, but its next check is not due yet.
        assertEquals(listOf(first.id, third.id, null), List(3) { check()?.accountId })
    }

    @Test
    fun dialogKeepsItsLimits() {
        val account: Account = account("ida@web.de")
        // A close timer of 2000 is below the cap, and the dialog must show within 8000.
        config.edit().putLong("closeActionTimer", 2000).putLong("maxTimeForPPPShowCallback", 8000).commit()
        val settings = check()!!.pppSettings
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The dialog is built directly from the settings of a real check, so no HostActivity is
        // needed.
        val dialog = PermissionPlayOutDialogFragment.newInstance(PPPDialogInfoWrapper(settings, account.uuid, account.id, Usecase.Appstart))
        dialog.show(activity.supportFragmentManager, "limits")
        ShadowLooper.idleMainLooper()
        // The fragment gets the same tracker and time tracker instances the component hands out.
        assertTrue(dialog.tracker === component.tracker() && dialog.timeTracker === component.timeTracker())

        val close = dialog.requireView().findViewById<View>(R.id.ppp_close)!!
        // The close button stays hidden until the close timer runs out.
        assertEquals(View.GONE, close.visibility)
        // Moving the looper 2000 ms ahead fires the close timer and shows the button.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, close.visibility)

        (dialog.requireDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        // Back is ignored while backButtonAllowed is unset.
        assertTrue(dialog.isAdded)
        config.edit().putBoolean("backButtonAllowed", true).commit()
        (dialog.requireDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        // With backButtonAllowed set, the second back press dismisses the dialog.
        assertFalse(dialog.isAdded)

        // A layer that does not show within its time is closed and tracked.
        val late = PermissionPlayOutDialogFragment.newInstance(PPPDialogInfoWrapper(settings, account.uuid, account.id, Usecase.Appstart))
        late.show(activity.supportFragmentManager, "late")
        // Without a show callback within 8000 ms the dialog closes itself.
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS)
        assertFalse(late.isAdded)
        // The timeout label names the show step, an empty permtype and campaign mode.
        assertEquals(listOf("pppstep=show&permtype=&permmode=campaign"), tracked("event.ppp.layer.timeout"))
    }
}
