/*
 * Checks the app's start under Robolectric: the application class, the values its start hands each
 * module, and the host activity, then the foreground and background events its lifecycle tracking
 * sends. The first test reads the static fields the start set on each module and compares them
 * with the application component. The second drives activity controllers step by step and reads
 * what the shared test tracking record holds.
 */
package com.meltarix.portal

import android.app.Application
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.meltarix.android.pgp.PgpModule
import com.meltarix.portal.android.mail.compose.ComposeModule
import com.meltarix.portal.android.mail.draftsync.DraftSyncModule
import com.meltarix.portal.android.mail.emig.EmigDomainsModule
import com.meltarix.portal.android.mail.feedbackdialog.di.FeedbackDialogModule
import com.meltarix.portal.android.mail.knownreceivers.KnownReceiversModule
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.netid.NetIdModule
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModule
import com.meltarix.portal.android.mail.tracking.TrackingModule
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogModule
import com.meltarix.portal.android.securityverification.SecurityVerificationModule
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.core.MailSyncModuleAdapterImpl
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.newsletter.NewsletterWebViewModule
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.preferences.AboutActivity
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import de.web.mobile.android.mail.R
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import testsupport.pixels
import testsupport.tracked
import testsupport.tracking

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun startInitializesEveryModuleAndResumesHostActivity() {
        // Robolectric creates the manifest's application before the test body runs, so the start
        // has already happened here.
        assertTrue(app is MailApplication)
        val component = ComponentProvider.getApplicationComponent()
        assertSame(app, component.application)

        // Tracking values are compared with strings read from the same resource ids.
        assertSame(app, TrackingModule.context)
        assertEquals(app.getString(R.string.brain_batch_base_tracking_url_live), TrackingModule.brainBatchBaseTrackingUrl)
        assertEquals(app.getString(R.string.einsundeins_tracking_url_trop), TrackingModule.einsundeinsTrackingUrl)
        assertEquals(app.getString(R.string.agof_id), TrackingModule.agofId)
        // Both network modules must hold the component's own client instance.
        assertSame(component.okHttpClient(), EmigDomainsModule.okHttpClient)
        assertSame(component.okHttpClient(), NetIdModule.okHttpClient)
        // The dispatcher must be Dispatchers.IO itself.
        assertSame(Dispatchers.IO, SecurityVerificationModule.backgroundDispatcher)
        assertTrue(MailSyncModule.adapter is MailSyncModuleAdapterImpl)
        assertTrue(MailListModule.adapter is MailListModuleAdapterImpl)
        // Every module given a context must get the application itself, not an activity.
        listOf(
            EmigDomainsModule.context, KnownReceiversModule.context, DraftSyncModule.context,
            OutboxSyncModule.context, ComposeModule.context, PgpModule.context, LoginModule.context,
            TrustedDialogModule.context, TrackAndTraceModule.context, MailListModule.context,
            NewsletterWebViewModule.context, MailSyncModule.context, NetIdModule.context,
            SecurityVerificationModule.context, AuthenticationModule.context,
        ).forEach { assertSame(app, it) }

        // A second initializer from the component hands the modules the same singletons.
        val adapters = listOf(
            TrackingModule.plugin, EmigDomainsModule.adapter, DraftSyncModule.adapter,
            OutboxSyncModule.adapter, ComposeModule.plugin, ComposeModule.trackingCrashesAdapter,
            PgpModule.plugin, LoginModule.adapter, TrustedDialogModule.adapter,
            TrackAndTraceModule.adapter, FeedbackDialogModule.adapter, MailListModule.adapter,
            NewsletterWebViewModule.adapter, NewsletterWebViewModule.lottieColorsProvider,
            MailSyncModule.adapter, NetIdModule.adapter, SecurityVerificationModule.adapter,
            AuthenticationModule.adapter,
        )
        // A second run overwrites every module field, and assertSame on each pair only passes if
        // the component hands out the same instance both times.
        component.gradleModuleInitializer().initialize()
        val again = listOf(
            TrackingModule.plugin, EmigDomainsModule.adapter, DraftSyncModule.adapter,
            OutboxSyncModule.adapter, ComposeModule.plugin, ComposeModule.trackingCrashesAdapter,
            PgpModule.plugin, LoginModule.adapter, TrustedDialogModule.adapter,
            TrackAndTraceModule.adapter, FeedbackDialogModule.adapter, MailListModule.adapter,
            NewsletterWebViewModule.adapter, NewsletterWebViewModule.lottieColorsProvider,
            MailSyncModule.adapter, NetIdModule.adapter, SecurityVerificationModule.adapter,
            AuthenticationModule.adapter,
        )
        // zip pairs the two lists by position, so both must list the fields in the same order.
        adapters.zip(again).forEach { (first, second) -> assertSame(first, second) }

        // setup() runs create, start, post-create, resume and visible, so the activity must end up
        // resumed.
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        // The host's layout must be in place with its main container, and the action bar must show
        // the app name.
        assertTrue(activity.findViewById<FrameLayout>(R.id.main_container) != null)
        assertEquals(app.getString(R.string.app_name), activity.supportActionBar?.title)
    }

    @Test
    fun activityLifecycleTrackerTracksForegroundAndBackground() {
        // The shared tracking record is emptied first, so the checks below see only this test's
        // events.
        tracking.clear()
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        // The first start counts as a move to the foreground: one state event with the mail UI
        // variant.
        assertEquals(listOf("uivariant=mail"), tracked("event.app.state"))
        // The foreground also sends one pixel to the "trop" endpoint, carrying the agof id as its
        // query value.
        assertEquals(listOf(app.getString(R.string.agof_id)), pixels { it.endpoint == "trop" }.map { it.query["agof"] })

        // Back in front with the news tab showing, the foreground event names that tab.
        controller.get().onOptionsItemSelected(RoboMenuItem(R.id.menu_news))
        // Opening another of the app's screens and coming back is no move to the background.
        controller.pause()
        // The About screen starts while the host is only paused, and the host stops after it, as
        // when one screen covers another.
        val about = Robolectric.buildActivity(AboutActivity::class.java, AboutActivity.getIntent(app, true)).setup()
        controller.stop()
        about.pause()
        // The host resumes before the About screen stops, so no background event may come from
        // this round trip.
        controller.restart().resume()
        about.stop().destroy()
        // Now the only activity stops, which is a move to the background.
        controller.pause().stop()
        // Exactly one background event with an empty payload, from the stop just above.
        assertEquals(listOf(""), tracked("event.app.background"))
        controller.start().resume()
        // The start's event and the one for this return; the second names the news tab chosen
        // earlier from the menu.
        assertEquals(listOf("uivariant=mail", "uivariant=news"), tracked("event.app.state", count = 2))
    }
}
