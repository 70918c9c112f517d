/*
 * Sets up the app's feature modules by calling each module's static init with the application
 * context and the adapter or plugin that links it to the app. All collaborators arrive through the
 * constructor, and initialize only forwards them. Nothing is checked or returned. An init that
 * throws stops every call after it.
 */
package com.meltarix.portal

import android.content.Context

import com.meltarix.android.pgp.PgpModule
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.compose.ComposeModule
import com.meltarix.portal.android.mail.draftsync.DraftSyncModule
import com.meltarix.portal.android.mail.emig.EmigDomainsModule
import com.meltarix.portal.android.mail.feedbackdialog.di.FeedbackDialogModule
import com.meltarix.portal.android.mail.knownreceivers.KnownReceiversModule
import com.meltarix.portal.android.mail.knownreceivers.KnownReceiversModuleAdapter
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.netid.NetIdModule
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModule
import com.meltarix.portal.android.mail.tracking.TrackingModule
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogModule
import com.meltarix.portal.android.securityverification.SecurityVerificationModule
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.core.MailComposeModulePlugin
import com.meltarix.portal.core.MailDraftSyncModuleAdapter
import com.meltarix.portal.core.MailOutboxSyncModuleAdapter
import com.meltarix.portal.core.MailPgpModulePlugin
import com.meltarix.portal.core.MailSyncModuleAdapterImpl
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl
import com.meltarix.portal.feedbackdialog.FeedbackDialogAdapter
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl
import com.meltarix.portal.gradlemoduleadapter.DomainsModuleAdapter
import com.meltarix.portal.gradlemoduleadapter.NetIdModuleAdapterImpl
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.newsletter.NewsletterWebViewModule
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl
import com.meltarix.portal.trusteddialog.TrustedDialogAdapter
import com.meltarix.portal.ui.login.MailLoginAdapter
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import com.meltarix.portal.ui.newsletter.LottieColorsProviderImpl
import com.meltarix.portal.ui.newsletter.NewsletterWebViewAdapterImpl

import de.web.mobile.android.mail.R

import kotlinx.coroutines.CoroutineDispatcher

import okhttp3.OkHttpClient

/**
 * The context goes to every init except FeedbackDialogModule's. The okHttpClient goes to exactly
 * two of them.
 */
class GradleModuleInitializer(
    private val context: Context,
    private val trackingModulePlugin: TrackingModulePlugin,
    private val okHttpClient: OkHttpClient,
    private val domainsModuleAdapter: DomainsModuleAdapter,
    private val mailComposeModulePlugin: MailComposeModulePlugin,
    private val mailPgpModulePlugin: MailPgpModulePlugin,
    private val mailDraftSyncModuleAdapter: MailDraftSyncModuleAdapter,
    private val mailOutboxSyncModuleAdapter: MailOutboxSyncModuleAdapter,
    private val mailSyncModuleAdapter: MailSyncModuleAdapterImpl,
    private val trackAndTraceAdapter: TrackAndTraceAdapter,
    private val mailLoginAdapter: MailLoginAdapter,
    private val trustedDialogAdapter: TrustedDialogAdapter,
    private val preferences: Preferences,
    private val feedbackDialogAdapter: FeedbackDialogAdapter,
    private val mailListModuleAdapter: MailListModuleAdapterImpl,
    private val newsletterWebviewModuleAdapter: NewsletterWebViewAdapterImpl,
    private val lottieColorsProvider: LottieColorsProviderImpl,
    private val securityVerificationModuleAdapter: SecurityVerificationModuleAdapterImpl,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val netIdModuleAdapter: NetIdModuleAdapterImpl,
    private val trackingCrashesAdapter: TrackingCrashesAdapterImpl,
    private val authenticationModuleAdapter: AuthenticationModuleAdapterImpl,
) {
    /**
     * Runs the inits one after another on the calling thread in the order written. There is no
     * guard, so calling this twice runs every init again.
     */
    fun initialize() {
        // Tracking gets its plugin plus two URLs and an id read from string resources, so those
        // values are changed in resources, not here.
        TrackingModule.init(
            context,
            trackingModulePlugin,
            context.getString(R.string.brain_batch_base_tracking_url_live),
            context.getString(R.string.einsundeins_tracking_url_trop),
            context.getString(R.string.agof_id),
        )

        // First of the two inits that receive the shared okHttpClient.
        EmigDomainsModule.init(context, okHttpClient, domainsModuleAdapter)

        // An anonymous adapter with no overrides. It compiles only because every member of
        // KnownReceiversModuleAdapter has a default, and the module gets those defaults.
        KnownReceiversModule.init(context, object : KnownReceiversModuleAdapter {})

        DraftSyncModule.init(context, mailDraftSyncModuleAdapter)

        OutboxSyncModule.init(context, mailOutboxSyncModuleAdapter)

        // Compose receives the crash-tracking adapter alongside its plugin.
        ComposeModule.init(context, mailComposeModulePlugin, trackingCrashesAdapter)

        PgpModule.init(context, mailPgpModulePlugin)

        LoginModule.init(context, mailLoginAdapter)

        TrustedDialogModule.init(context, trustedDialogAdapter)

        TrackAndTraceModule.init(context, trackAndTraceAdapter)

        // The only init here that is called without the context.
        FeedbackDialogModule.init(feedbackDialogAdapter)

        MailListModule.init(context, mailListModuleAdapter)

        NewsletterWebViewModule.init(context, newsletterWebviewModuleAdapter, lottieColorsProvider)

        MailSyncModule.init(context, mailSyncModuleAdapter)

        // Reuses the same OkHttpClient instance that the domains module received.
        NetIdModule.init(context, okHttpClient, netIdModuleAdapter)

        // Security verification is the only module given the background dispatcher.
        SecurityVerificationModule.init(context, securityVerificationModuleAdapter, backgroundDispatcher)

        AuthenticationModule.init(context, authenticationModuleAdapter)
    }
}
