/*
 * Tests PermissionPlayOutHelper under Robolectric with a clock the test moves by hand and with the
 * SharedPreferences the helper reads. The helper gets real collaborators from the application
 * component, except for a clock that returns the mutable `now` and a TimeTracker the test can
 * start itself. Each test writes config keys first and then calls the helper, because results
 * depend on those values at call time. The tests cover: when a PPP may start, the settings built
 * from an account and the consent server on port 8091, the portal for each login domain, timer
 * caps, and timing tracking.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.account.AccountCapabilities
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.consents.ConsentStatusProvider
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.MobsiManager
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.util.TimeProvider
import com.meltarix.portal.util.TimeTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ConsentStub
import stubs.TrackingStub
import testsupport.tracked

@RunWith(RobolectricTestRunner::class)
class PermissionPlayOutHelperTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val component = ComponentProvider.getApplicationComponent()
    /**
     * The tests write intervals, timers and flags here before they call the helper, and the
     * helper's answers change with them.
     */
    private val config = app.getSharedPreferences("permission_play_out_config", Context.MODE_PRIVATE)
    /**
     * Fake epoch milliseconds, moved forward by the tests to cross interval boundaries without
     * sleeping.
     */
    private var now = 1_000_000_000L
    /**
     * Returns `now` on every call, so a change to `now` is seen at once by the next helper call.
     */
    private val clock = object : TimeProvider() {
        override fun getCurrentTimeMillis() = now
    }
    /**
     * The helper gets this same instance, so a timer the test starts here shows up in the label of
     * trackTimings.
     */
    private val timeTracker = TimeTracker()
    private val helper = PermissionPlayOutHelper_Factory.newInstance(
        app, FeatureManager(app), MailCommunicatorProvider(), PermissionPlayOutConfigBlock(app), component.tracker(),
        MailAppMonProxy(app, component.okHttpClient(), FeatureManager(app)), clock, ConnectivityManagerWrapper(app),
        timeTracker, PermissionPlayoutTrackFreeHelper(app, AccountCapabilities(app)), ConsentStatusProvider(app), TrackingModulePlugin(),
    )

    /**
     * The token is "token-" plus the login, and ConsentStub.forceLayer is keyed by that token.
     */
    private fun account(login: String) = component.preferences.newAccount(login, "token-$login")

    @Test
    fun checkAndShowIntervalsDecideWhetherPppMayRun() {
        val uuid = account("anna@web.de").uuid
        // With a check interval of 1000 and a show interval of 5000, a fresh account with no
        // stored times may start.
        config.edit().putLong("checkInterval", 1000).putLong("showInterval", 5000).commit()
        assertTrue(helper.canInitPpp(uuid))
        helper.setChecked(uuid)
        assertEquals(now, helper.getLastChecked(uuid))
        // 999 ms after setChecked is under the 1000 ms check interval, so the check is refused.
        now += 999
        assertFalse(helper.canInitPpp(uuid))
        // At exactly 1000 ms the interval has passed, so the bound is inclusive.
        now += 1
        assertTrue(helper.canInitPpp(uuid))
        helper.setShown(uuid)
        // 4999 ms after setShown the check interval is long past, so this refusal comes only from
        // the 5000 ms show interval.
        now += 4999
        assertFalse(helper.canInitPpp(uuid))
        now += 1
        assertTrue(helper.canInitPpp(uuid))
        // SUPPRESS_PPP in the separate "permission_play_out_pref" file blocks both the account
        // path and the leadgen path.
        app.getSharedPreferences("permission_play_out_pref", Context.MODE_PRIVATE).edit().putBoolean(PermissionPlayOutHelper.SUPPRESS_PPP, true).commit()
        assertFalse(helper.canInitPpp(uuid) || helper.canInitLeadgenPpp("layer"))
        // debugTimeoutBypass makes canInitPpp return true even though SUPPRESS_PPP is still set.
        config.edit().putBoolean("debugTimeoutBypass", true).commit()
        assertTrue(helper.canInitPpp(uuid))
    }

    @Test
    fun settingsCarryTheLayerTokenAndConsentParameters() {
        // Clears forced layers left by earlier tests, so the first lookup finds none.
        val consent = ConsentStub.start(8091).apply { clear() }
        val account = account("ben@web.de")
        // With no forced layer the helper returns an empty string, not null.
        assertEquals("", helper.getForcedLayer(account))
        consent.forceLayer("token-ben@web.de", "tcf-update")
        assertEquals("tcf-update", helper.getForcedLayer(account))

        val settings = helper.getPPPSettings(account, "tcf-update", "ua-1", "funnel-2")
        assertEquals("http://localhost:8091/ppp/android/landing", settings.url)
        // Mode is "forced" because a forced layer name was passed in.
        assertEquals("webde" to "forced", settings.portal to settings.pppMode)
        assertTrue(settings.accessToken.isNotEmpty())
        assertEquals("de.web.mobile.android.mail/7.29", settings.xuiApp)
        with(settings.consentParameters) {
            // The order is email, uaId, euconsent, funnelId, nativeAppVersion, brand, abrand,
            // addressCountry; euconsent is empty for this account.
            assertEquals(listOf("ben@web.de", "ua-1", "", "funnel-2", "7.29.405008", "webde", "webde", "de"),
                listOf(email, uaId, euconsent, funnelId, nativeAppVersion, brand, abrand, addressCountry))
            assertEquals(true, mobileAppPurchase)
        }
    }

    @Test
    fun portalFollowsBrandAndCountry() {
        // Each domain gets a new account, and the portal comes from its login domain; an unknown
        // domain gives "".
        val portals = listOf("gmx.de", "gmx.at", "gmx.ch", "web.de", "mail.com", "online.de", "gmx.es", "gmx.fr", "gmx.co.uk", "gmx.com", "example.org")
            .map { domain -> account("user@$domain").let { helper.getPortal(it, MobsiManager(it)) } }
        assertEquals(listOf("gmx", "gmxat", "gmxch", "webde", "mailcom", "1und1", "gmxes", "gmxfr", "gmxcouk", "gmxcom", ""), portals)
    }

    @Test
    fun timersAreCappedAndTimingsTracked() {
        // Each configured value is above the cap the helper applies, so the asserted results show
        // the caps.
        config.edit().putLong("closeActionTimer", 120_000).putLong("maxTimeForAccessTokenCreation", 9000)
            .putLong("maxTimeForPPPShowCallback", 20_000).putLong("tokenExpiryThreshold", 600_000).commit()
        // Appstart gets 60000 although 120000 is configured.
        assertEquals(60_000, helper.getCloseActionTimer(Usecase.Appstart))
        // A LeadgenAd uses its own timer (2000) while it is below the cap, and 90000 is lowered to
        // 60000.
        assertEquals(2000, helper.getCloseActionTimer(Usecase.LeadgenAd("l", null, "u", 2000)))
        assertEquals(60_000, helper.getCloseActionTimer(Usecase.LeadgenAd("l", null, "u", 90_000)))
        // 9000 is lowered to 5000 and 20000 to 10000, and a tokenExpiryThreshold of 600000 gives a
        // validity of 540000.
        assertEquals(listOf(5000L, 10_000L, 540_000L),
            listOf(helper.getMaxTimeForAccessTokenCreation(), helper.getMaxTimeForPPPShowCallback(), helper.getMaxPPPValidityTime()))

        ConsentStub.start(8091)
        val tracking = TrackingStub.start(8090).apply { clear() }
        // The APP_MON feature flag is turned on so the helper also sends AppMon events; the test
        // waits for five of them below.
        app.getSharedPreferences("features", Context.MODE_PRIVATE).edit().putBoolean("APP_MON", true).commit()
        val account = account("carl@web.de")
        val settings = helper.getPPPSettings(account, userAgentId = "ua")
        // Only the since-init timer is started, so only durationsinceinit has a number and every
        // other duration is -1.
        timeTracker.trackStart(PermissionPlayOutHelper.TIME_TRACKING_SINCE_INIT)
        helper.trackTimings(TrackerSection("event.ppp.layer.shown"), settings, account.id, "layer-a")
        val label = tracked("event.ppp.layer.shown").single()
        // Mode is campaign and permtype is empty because the settings carry no forced layer, and
        // activity is the name passed to trackTimings.
        assertTrue(label, Regex("durationsinceaccesstoken=-1&durationsincecreate=-1&durationsinceresume=-1&durationsinceinit=\\d+" +
            "&durationsinceready=-1&connectiontype=\\w+&permmode=campaign&permtype=&activity=layer-a").matches(label))
        val end = System.currentTimeMillis() + 5000
        // Events and pixels are sent in the background, so the test polls for up to 5 s before it
        // counts them.
        while ((tracking.appMonEvents().size < 5 || tracking.pixels().isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(5, tracking.appMonEvents().count { it.contains("\"name\":\"ppp_duration_from_") })
        // The pixel goes to the "brain" endpoint with the account id, and its label equals the
        // tracked label.
        val pixel = tracking.pixels().single { it.query["section"] == "event.ppp.layer.shown" }
        assertEquals("brain" to account.id.toString(), pixel.endpoint to pixel.query["account"])
        assertEquals(label, pixel.query["label"])
    }
}
