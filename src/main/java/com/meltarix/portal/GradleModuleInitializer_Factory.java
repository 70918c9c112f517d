/*
 * Builds GradleModuleInitializer objects for Dagger from twenty-two injected dependencies,
 * covering mail sync, compose, PGP, login, tracking, dialogs, newsletter views, authentication and
 * a background coroutine dispatcher. The factory holds one Provider per constructor argument and
 * never resolves them when it is built. Each get() call asks every Provider for a value in a fixed
 * order and hands the results to newInstance, which calls the GradleModuleInitializer constructor.
 * The static create method builds the factory from the same Providers, and newInstance can also be
 * called directly with ready objects.
 */
package com.meltarix.portal;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.core.MailComposeModulePlugin;
import com.meltarix.portal.core.MailDraftSyncModuleAdapter;
import com.meltarix.portal.core.MailOutboxSyncModuleAdapter;
import com.meltarix.portal.core.MailPgpModulePlugin;
import com.meltarix.portal.core.MailSyncModuleAdapterImpl;
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl;
import com.meltarix.portal.feedbackdialog.FeedbackDialogAdapter;
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl;
import com.meltarix.portal.gradlemoduleadapter.DomainsModuleAdapter;
import com.meltarix.portal.gradlemoduleadapter.NetIdModuleAdapterImpl;
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter;
import com.meltarix.portal.tracking.TrackingModulePlugin;
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl;
import com.meltarix.portal.trusteddialog.TrustedDialogAdapter;
import com.meltarix.portal.ui.login.MailLoginAdapter;
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl;
import com.meltarix.portal.ui.newsletter.LottieColorsProviderImpl;
import com.meltarix.portal.ui.newsletter.NewsletterWebViewAdapterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import okhttp3.OkHttpClient;

/**
 * Dagger factory for {@link GradleModuleInitializer}.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GradleModuleInitializer_Factory implements Factory<GradleModuleInitializer> {
  // Each field stores a Provider rather than a resolved object, so the dependency is looked up
  // again on every get() call; whether that yields a shared or a fresh object depends on the
  // Provider passed in, not on this class.
  private final Provider<Context> contextProvider;

  private final Provider<TrackingModulePlugin> trackingModulePluginProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<DomainsModuleAdapter> domainsModuleAdapterProvider;

  private final Provider<MailComposeModulePlugin> mailComposeModulePluginProvider;

  private final Provider<MailPgpModulePlugin> mailPgpModulePluginProvider;

  private final Provider<MailDraftSyncModuleAdapter> mailDraftSyncModuleAdapterProvider;

  private final Provider<MailOutboxSyncModuleAdapter> mailOutboxSyncModuleAdapterProvider;

  // Several providers are typed with concrete classes such as MailSyncModuleAdapterImpl instead of
  // an interface, so the object graph must be able to supply that exact class for this factory to
  // be usable.
  private final Provider<MailSyncModuleAdapterImpl> mailSyncModuleAdapterProvider;

  private final Provider<TrackAndTraceAdapter> trackAndTraceAdapterProvider;

  private final Provider<MailLoginAdapter> mailLoginAdapterProvider;

  private final Provider<TrustedDialogAdapter> trustedDialogAdapterProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<FeedbackDialogAdapter> feedbackDialogAdapterProvider;

  private final Provider<MailListModuleAdapterImpl> mailListModuleAdapterProvider;

  private final Provider<NewsletterWebViewAdapterImpl> newsletterWebviewModuleAdapterProvider;

  private final Provider<LottieColorsProviderImpl> lottieColorsProviderProvider;

  private final Provider<SecurityVerificationModuleAdapterImpl> securityVerificationModuleAdapterProvider;

  // The dispatcher is passed through like any other dependency; this factory does not choose or
  // create a thread pool itself.
  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  private final Provider<NetIdModuleAdapterImpl> netIdModuleAdapterProvider;

  private final Provider<TrackingCrashesAdapterImpl> trackingCrashesAdapterProvider;

  private final Provider<AuthenticationModuleAdapterImpl> authenticationModuleAdapterProvider;

  // The constructor only saves references and never calls get(), so building the factory has no
  // side effects and cannot fail because a dependency is missing at that moment. The parameter
  // order here must match create and the field assignments below.
  public GradleModuleInitializer_Factory(Provider<Context> contextProvider,
      Provider<TrackingModulePlugin> trackingModulePluginProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<DomainsModuleAdapter> domainsModuleAdapterProvider,
      Provider<MailComposeModulePlugin> mailComposeModulePluginProvider,
      Provider<MailPgpModulePlugin> mailPgpModulePluginProvider,
      Provider<MailDraftSyncModuleAdapter> mailDraftSyncModuleAdapterProvider,
      Provider<MailOutboxSyncModuleAdapter> mailOutboxSyncModuleAdapterProvider,
      Provider<MailSyncModuleAdapterImpl> mailSyncModuleAdapterProvider,
      Provider<TrackAndTraceAdapter> trackAndTraceAdapterProvider,
      Provider<MailLoginAdapter> mailLoginAdapterProvider,
      Provider<TrustedDialogAdapter> trustedDialogAdapterProvider,
      Provider<Preferences> preferencesProvider,
      Provider<FeedbackDialogAdapter> feedbackDialogAdapterProvider,
      Provider<MailListModuleAdapterImpl> mailListModuleAdapterProvider,
      Provider<NewsletterWebViewAdapterImpl> newsletterWebviewModuleAdapterProvider,
      Provider<LottieColorsProviderImpl> lottieColorsProviderProvider,
      Provider<SecurityVerificationModuleAdapterImpl> securityVerificationModuleAdapterProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<NetIdModuleAdapterImpl> netIdModuleAdapterProvider,
      Provider<TrackingCrashesAdapterImpl> trackingCrashesAdapterProvider,
      Provider<AuthenticationModuleAdapterImpl> authenticationModuleAdapterProvider) {
    // The Providers are not checked for null. A null Provider is accepted here and only fails with
    // a NullPointerException when get() tries to call it.
    this.contextProvider = contextProvider;
    this.trackingModulePluginProvider = trackingModulePluginProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.domainsModuleAdapterProvider = domainsModuleAdapterProvider;
    this.mailComposeModulePluginProvider = mailComposeModulePluginProvider;
    this.mailPgpModulePluginProvider = mailPgpModulePluginProvider;
    this.mailDraftSyncModuleAdapterProvider = mailDraftSyncModuleAdapterProvider;
    this.mailOutboxSyncModuleAdapterProvider = mailOutboxSyncModuleAdapterProvider;
    this.mailSyncModuleAdapterProvider = mailSyncModuleAdapterProvider;
    this.trackAndTraceAdapterProvider = trackAndTraceAdapterProvider;
    this.mailLoginAdapterProvider = mailLoginAdapterProvider;
    this.trustedDialogAdapterProvider = trustedDialogAdapterProvider;
    this.preferencesProvider = preferencesProvider;
    this.feedbackDialogAdapterProvider = feedbackDialogAdapterProvider;
    this.mailListModuleAdapterProvider = mailListModuleAdapterProvider;
    this.newsletterWebviewModuleAdapterProvider = newsletterWebviewModuleAdapterProvider;
    this.lottieColorsProviderProvider = lottieColorsProviderProvider;
    this.securityVerificationModuleAdapterProvider = securityVerificationModuleAdapterProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
    this.netIdModuleAdapterProvider = netIdModuleAdapterProvider;
    this.trackingCrashesAdapterProvider = trackingCrashesAdapterProvider;
    this.authenticationModuleAdapterProvider = authenticationModuleAdapterProvider;
  }

  // Each call builds a new GradleModuleInitializer, because the factory itself caches nothing. Any
  // reuse has to come from whatever wraps this factory.
  @Override
  public GradleModuleInitializer get() {
    // Java evaluates arguments left to right, so the Providers are queried in exactly this order,
    // starting with contextProvider and ending with authenticationModuleAdapterProvider. If one
    // Provider throws, for example the ninth, mailSyncModuleAdapterProvider, the remaining
    // thirteen are never asked and no initializer is created. Any Provider that returns null
    // passes that null straight into newInstance.
    return newInstance(contextProvider.get(), trackingModulePluginProvider.get(), okHttpClientProvider.get(), domainsModuleAdapterProvider.get(), mailComposeModulePluginProvider.get(), mailPgpModulePluginProvider.get(), mailDraftSyncModuleAdapterProvider.get(), mailOutboxSyncModuleAdapterProvider.get(), mailSyncModuleAdapterProvider.get(), trackAndTraceAdapterProvider.get(), mailLoginAdapterProvider.get(), trustedDialogAdapterProvider.get(), preferencesProvider.get(), feedbackDialogAdapterProvider.get(), mailListModuleAdapterProvider.get(), newsletterWebviewModuleAdapterProvider.get(), lottieColorsProviderProvider.get(), securityVerificationModuleAdapterProvider.get(), backgroundDispatcherProvider.get(), netIdModuleAdapterProvider.get(), trackingCrashesAdapterProvider.get(), authenticationModuleAdapterProvider.get());
  }

  // Static creation path that matches the constructor parameter for parameter. Code that wires the
  // object graph can use this method instead of calling the constructor directly.
  public static GradleModuleInitializer_Factory create(Provider<Context> contextProvider,
      Provider<TrackingModulePlugin> trackingModulePluginProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<DomainsModuleAdapter> domainsModuleAdapterProvider,
      Provider<MailComposeModulePlugin> mailComposeModulePluginProvider,
      Provider<MailPgpModulePlugin> mailPgpModulePluginProvider,
      Provider<MailDraftSyncModuleAdapter> mailDraftSyncModuleAdapterProvider,
      Provider<MailOutboxSyncModuleAdapter> mailOutboxSyncModuleAdapterProvider,
      Provider<MailSyncModuleAdapterImpl> mailSyncModuleAdapterProvider,
      Provider<TrackAndTraceAdapter> trackAndTraceAdapterProvider,
      Provider<MailLoginAdapter> mailLoginAdapterProvider,
      Provider<TrustedDialogAdapter> trustedDialogAdapterProvider,
      Provider<Preferences> preferencesProvider,
      Provider<FeedbackDialogAdapter> feedbackDialogAdapterProvider,
      Provider<MailListModuleAdapterImpl> mailListModuleAdapterProvider,
      Provider<NewsletterWebViewAdapterImpl> newsletterWebviewModuleAdapterProvider,
      Provider<LottieColorsProviderImpl> lottieColorsProviderProvider,
      Provider<SecurityVerificationModuleAdapterImpl> securityVerificationModuleAdapterProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<NetIdModuleAdapterImpl> netIdModuleAdapterProvider,
      Provider<TrackingCrashesAdapterImpl> trackingCrashesAdapterProvider,
      Provider<AuthenticationModuleAdapterImpl> authenticationModuleAdapterProvider) {
    // The arguments are forwarded unchanged and in the same positions. Because every parameter has
    // a different declared type, a mismatch between this call and the constructor signature would
    // usually show up at compile time rather than at runtime.
    return new GradleModuleInitializer_Factory(contextProvider, trackingModulePluginProvider, okHttpClientProvider, domainsModuleAdapterProvider, mailComposeModulePluginProvider, mailPgpModulePluginProvider, mailDraftSyncModuleAdapterProvider, mailOutboxSyncModuleAdapterProvider, mailSyncModuleAdapterProvider, trackAndTraceAdapterProvider, mailLoginAdapterProvider, trustedDialogAdapterProvider, preferencesProvider, feedbackDialogAdapterProvider, mailListModuleAdapterProvider, newsletterWebviewModuleAdapterProvider, lottieColorsProviderProvider, securityVerificationModuleAdapterProvider, backgroundDispatcherProvider, netIdModuleAdapterProvider, trackingCrashesAdapterProvider, authenticationModuleAdapterProvider);
  }

  // This method skips the Providers entirely and builds the initializer from objects the caller
  // already holds. That makes it the single place where the constructor is called, shared by get()
  // and by any direct caller such as a test.
  public static GradleModuleInitializer newInstance(Context context,
      TrackingModulePlugin trackingModulePlugin, OkHttpClient okHttpClient,
      DomainsModuleAdapter domainsModuleAdapter, MailComposeModulePlugin mailComposeModulePlugin,
      MailPgpModulePlugin mailPgpModulePlugin, MailDraftSyncModuleAdapter mailDraftSyncModuleAdapter,
      MailOutboxSyncModuleAdapter mailOutboxSyncModuleAdapter,
      MailSyncModuleAdapterImpl mailSyncModuleAdapter, TrackAndTraceAdapter trackAndTraceAdapter,
      MailLoginAdapter mailLoginAdapter, TrustedDialogAdapter trustedDialogAdapter,
      Preferences preferences, FeedbackDialogAdapter feedbackDialogAdapter,
      MailListModuleAdapterImpl mailListModuleAdapter,
      NewsletterWebViewAdapterImpl newsletterWebviewModuleAdapter,
      LottieColorsProviderImpl lottieColorsProvider,
      SecurityVerificationModuleAdapterImpl securityVerificationModuleAdapter,
      CoroutineDispatcher backgroundDispatcher, NetIdModuleAdapterImpl netIdModuleAdapter,
      TrackingCrashesAdapterImpl trackingCrashesAdapter,
      AuthenticationModuleAdapterImpl authenticationModuleAdapter) {
    // The argument order mirrors the GradleModuleInitializer constructor exactly. If that
    // constructor gains, loses or reorders parameters, this call, the get() argument list, create,
    // the constructor and the fields all have to change together to stay consistent.
    return new GradleModuleInitializer(context, trackingModulePlugin, okHttpClient, domainsModuleAdapter, mailComposeModulePlugin, mailPgpModulePlugin, mailDraftSyncModuleAdapter, mailOutboxSyncModuleAdapter, mailSyncModuleAdapter, trackAndTraceAdapter, mailLoginAdapter, trustedDialogAdapter, preferences, feedbackDialogAdapter, mailListModuleAdapter, newsletterWebviewModuleAdapter, lottieColorsProvider, securityVerificationModuleAdapter, backgroundDispatcher, netIdModuleAdapter, trackingCrashesAdapter, authenticationModuleAdapter);
  }
}
