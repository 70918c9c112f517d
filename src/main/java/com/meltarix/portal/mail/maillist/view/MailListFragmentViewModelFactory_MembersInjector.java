/*
 * Fills the field-injected dependencies of MailListFragmentViewModelFactory from fifteen
 * providers. create and the constructor only store the providers. Each injectMembers call asks
 * every provider once through get() and hands the result to a static inject method that assigns
 * the matching field on the instance. Those static methods can also be called on their own to set
 * a single field. They write the factory's fields directly, so those fields must stay visible from
 * this package and keep their names.
 */
package com.meltarix.portal.mail.maillist.view;

import android.content.Context;

import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.mail.maillist.MailListModuleAdapter;
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper;
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper;
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter;
import com.meltarix.portal.mail.maillist.ui.converter.OutboxItemConverter;
import com.meltarix.portal.notifications.NotificationCanceler;
import com.meltarix.portal.repository.InboxAdsRepository;
import com.meltarix.portal.repository.MailListRepository;
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider;
import com.meltarix.portal.ui.maillist.view.TrustedImageVisibilityDefiner;
import com.meltarix.portal.util.MailListTimeProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds providers rather than values, so which object each field receives, new or reused, is
 * decided by the provider at injection time.
 */
public final class MailListFragmentViewModelFactory_MembersInjector implements MembersInjector<MailListFragmentViewModelFactory> {
  /**
   * Each provider field is read only by injectMembers, which calls get() on it once per injection.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MailListRepository> mailListRepoProvider;

  private final Provider<InboxAdsRepository> inboxAdsRepositoryProvider;

  private final Provider<ContactBadgeHelper> contactBadgeHelperProvider;

  private final Provider<DraftRepo> draftRepoProvider;

  private final Provider<OutboxRepo> outboxRepoProvider;

  private final Provider<EndlessScrollDecider> endlessScrollDeciderProvider;

  private final Provider<DraftItemConverter> draftItemConverterProvider;

  private final Provider<OutboxItemConverter> outboxItemConverterProvider;

  private final Provider<MailListModuleAdapter> mailListModuleAdapterProvider;

  private final Provider<MailListTimeProvider> timeProviderProvider;

  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<ProgrammaticInboxAdLoaderWrapper> programmaticInboxAdLoaderWrapperProvider;

  private final Provider<NotificationCanceler> notificationCancelerProvider;

  private final Provider<TrustedImageVisibilityDefiner> trustedImageVisibilityDefinerProvider;

  /**
   * Every parameter type is distinct, so passing providers in the wrong order fails to compile
   * instead of injecting the wrong object. The order must still match create and the field list.
   */
  public MailListFragmentViewModelFactory_MembersInjector(Provider<Context> contextProvider,
      Provider<MailListRepository> mailListRepoProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<DraftRepo> draftRepoProvider, Provider<OutboxRepo> outboxRepoProvider,
      Provider<EndlessScrollDecider> endlessScrollDeciderProvider,
      Provider<DraftItemConverter> draftItemConverterProvider,
      Provider<OutboxItemConverter> outboxItemConverterProvider,
      Provider<MailListModuleAdapter> mailListModuleAdapterProvider,
      Provider<MailListTimeProvider> timeProviderProvider, Provider<Tracker> trackerHelperProvider,
      Provider<ProgrammaticInboxAdLoaderWrapper> programmaticInboxAdLoaderWrapperProvider,
      Provider<NotificationCanceler> notificationCancelerProvider,
      Provider<TrustedImageVisibilityDefiner> trustedImageVisibilityDefinerProvider) {
    this.contextProvider = contextProvider;
    this.mailListRepoProvider = mailListRepoProvider;
    this.inboxAdsRepositoryProvider = inboxAdsRepositoryProvider;
    this.contactBadgeHelperProvider = contactBadgeHelperProvider;
    this.draftRepoProvider = draftRepoProvider;
    this.outboxRepoProvider = outboxRepoProvider;
    this.endlessScrollDeciderProvider = endlessScrollDeciderProvider;
    this.draftItemConverterProvider = draftItemConverterProvider;
    this.outboxItemConverterProvider = outboxItemConverterProvider;
    this.mailListModuleAdapterProvider = mailListModuleAdapterProvider;
    this.timeProviderProvider = timeProviderProvider;
    this.trackerHelperProvider = trackerHelperProvider;
    this.programmaticInboxAdLoaderWrapperProvider = programmaticInboxAdLoaderWrapperProvider;
    this.notificationCancelerProvider = notificationCancelerProvider;
    this.trustedImageVisibilityDefinerProvider = trustedImageVisibilityDefinerProvider;
  }

  /**
   * Static entry point used to build the injector; it forwards its fifteen providers unchanged and
   * in the same order to the constructor.
   */
  public static MembersInjector<MailListFragmentViewModelFactory> create(
      Provider<Context> contextProvider, Provider<MailListRepository> mailListRepoProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<DraftRepo> draftRepoProvider, Provider<OutboxRepo> outboxRepoProvider,
      Provider<EndlessScrollDecider> endlessScrollDeciderProvider,
      Provider<DraftItemConverter> draftItemConverterProvider,
      Provider<OutboxItemConverter> outboxItemConverterProvider,
      Provider<MailListModuleAdapter> mailListModuleAdapterProvider,
      Provider<MailListTimeProvider> timeProviderProvider, Provider<Tracker> trackerHelperProvider,
      Provider<ProgrammaticInboxAdLoaderWrapper> programmaticInboxAdLoaderWrapperProvider,
      Provider<NotificationCanceler> notificationCancelerProvider,
      Provider<TrustedImageVisibilityDefiner> trustedImageVisibilityDefinerProvider) {
    return new MailListFragmentViewModelFactory_MembersInjector(contextProvider, mailListRepoProvider, inboxAdsRepositoryProvider, contactBadgeHelperProvider, draftRepoProvider, outboxRepoProvider, endlessScrollDeciderProvider, draftItemConverterProvider, outboxItemConverterProvider, mailListModuleAdapterProvider, timeProviderProvider, trackerHelperProvider, programmaticInboxAdLoaderWrapperProvider, notificationCancelerProvider, trustedImageVisibilityDefinerProvider);
  }

  /**
   * Providers are queried here rather than at construction, so no dependency is created until an
   * instance is injected. Calling this twice on the same instance queries every provider again and
   * overwrites all fifteen fields.
   */
  @Override
  public void injectMembers(MailListFragmentViewModelFactory instance) {
    // The calls run top to bottom, so any provider whose get() has side effects runs in this
    // order. Reordering changes when each dependency is created, not which field it lands in.
    injectContext(instance, contextProvider.get());
    injectMailListRepo(instance, mailListRepoProvider.get());
    injectInboxAdsRepository(instance, inboxAdsRepositoryProvider.get());
    injectContactBadgeHelper(instance, contactBadgeHelperProvider.get());
    injectDraftRepo(instance, draftRepoProvider.get());
    injectOutboxRepo(instance, outboxRepoProvider.get());
    injectEndlessScrollDecider(instance, endlessScrollDeciderProvider.get());
    injectDraftItemConverter(instance, draftItemConverterProvider.get());
    injectOutboxItemConverter(instance, outboxItemConverterProvider.get());
    injectMailListModuleAdapter(instance, mailListModuleAdapterProvider.get());
    injectTimeProvider(instance, timeProviderProvider.get());
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectProgrammaticInboxAdLoaderWrapper(instance, programmaticInboxAdLoaderWrapperProvider.get());
    injectNotificationCanceler(instance, notificationCancelerProvider.get());
    // Last assignment; once this returns, every listed field has been set from its provider,
    // including any null a provider returned.
    injectTrustedImageVisibilityDefiner(instance, trustedImageVisibilityDefinerProvider.get());
  }

  /**
   * Each inject method is a plain assignment with no checks, so a null argument is stored as is
   * and replaces any earlier value.
   */
  public static void injectContext(MailListFragmentViewModelFactory instance, Context context) {
    instance.context = context;
  }

  public static void injectMailListRepo(MailListFragmentViewModelFactory instance,
      MailListRepository mailListRepo) {
    instance.mailListRepo = mailListRepo;
  }

  public static void injectInboxAdsRepository(MailListFragmentViewModelFactory instance,
      InboxAdsRepository inboxAdsRepository) {
    instance.inboxAdsRepository = inboxAdsRepository;
  }

  /**
   * Sets the helper that the factory can later use for badge colors, drawables and photo URIs; see
   * the note on the field about instance sharing.
   */
  public static void injectContactBadgeHelper(MailListFragmentViewModelFactory instance,
      ContactBadgeHelper contactBadgeHelper) {
    instance.contactBadgeHelper = contactBadgeHelper;
  }

  public static void injectDraftRepo(MailListFragmentViewModelFactory instance,
      DraftRepo draftRepo) {
    instance.draftRepo = draftRepo;
  }

  public static void injectOutboxRepo(MailListFragmentViewModelFactory instance,
      OutboxRepo outboxRepo) {
    instance.outboxRepo = outboxRepo;
  }

  public static void injectEndlessScrollDecider(MailListFragmentViewModelFactory instance,
      EndlessScrollDecider endlessScrollDecider) {
    instance.endlessScrollDecider = endlessScrollDecider;
  }

  public static void injectDraftItemConverter(MailListFragmentViewModelFactory instance,
      DraftItemConverter draftItemConverter) {
    instance.draftItemConverter = draftItemConverter;
  }

  public static void injectOutboxItemConverter(MailListFragmentViewModelFactory instance,
      OutboxItemConverter outboxItemConverter) {
    instance.outboxItemConverter = outboxItemConverter;
  }

  public static void injectMailListModuleAdapter(MailListFragmentViewModelFactory instance,
      MailListModuleAdapter mailListModuleAdapter) {
    instance.mailListModuleAdapter = mailListModuleAdapter;
  }

  /**
   * The provider field is named timeProviderProvider, but the target field is timeProvider; both
   * names must match the factory's field for this assignment to compile.
   */
  public static void injectTimeProvider(MailListFragmentViewModelFactory instance,
      MailListTimeProvider timeProvider) {
    instance.timeProvider = timeProvider;
  }

  /**
   * The target field is named trackerHelper while its type is Tracker; the assignment follows the
   * field name on the factory.
   */
  public static void injectTrackerHelper(MailListFragmentViewModelFactory instance,
      Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  /**
   * Sets the ad loader wrapper next to the inbox ads repository set earlier; the two are
   * independent fields and either may be injected alone.
   */
  public static void injectProgrammaticInboxAdLoaderWrapper(
      MailListFragmentViewModelFactory instance,
      ProgrammaticInboxAdLoaderWrapper programmaticInboxAdLoaderWrapper) {
    instance.programmaticInboxAdLoaderWrapper = programmaticInboxAdLoaderWrapper;
  }

  public static void injectNotificationCanceler(MailListFragmentViewModelFactory instance,
      NotificationCanceler notificationCanceler) {
    instance.notificationCanceler = notificationCanceler;
  }

  /**
   * Last of the static setters; it is used by injectMembers and may be called on its own to swap
   * just this dependency.
   */
  public static void injectTrustedImageVisibilityDefiner(
      MailListFragmentViewModelFactory instance,
      TrustedImageVisibilityDefiner trustedImageVisibilityDefiner) {
    instance.trustedImageVisibilityDefiner = trustedImageVisibilityDefiner;
  }
}
