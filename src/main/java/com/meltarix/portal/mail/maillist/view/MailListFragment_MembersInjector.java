/*
 * Fills the field-injected dependencies of MailListFragment from nine providers. The constructor
 * and create only store the providers. Each injectMembers call asks every provider once through
 * get() and passes the result to a static inject method that assigns the matching field on the
 * fragment. Those static methods can be called alone to set one field. They write the fragment's
 * fields directly, so those fields must stay visible from this package.
 */
package com.meltarix.portal.mail.maillist.view;

import com.meltarix.portal.android.mail.compose.ui.dialog.AttachmentsPreviewMailListPreferences;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.mail.maillist.MailListModuleAdapter;
import com.meltarix.portal.mail.maillist.helper.OneInboxTextProvider;
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper;
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellDebugPreferences;
import com.meltarix.portal.ui.dialog.ConfirmDeletePreferences;
import com.meltarix.portal.ui.utils.MailTimeFormatter;

import dagger.MembersInjector;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Holds providers rather than values, so the provider decides on each injection whether a
 * dependency is new or reused.
 */
public final class MailListFragment_MembersInjector implements MembersInjector<MailListFragment> {
  /**
   * The fragment receives its ContactBadgeHelper through this provider, separately from the one
   * given to MailListFragmentViewModelFactory.
   */
  private final Provider<ContactBadgeHelper> contactBadgeHelperProvider;

  private final Provider<MailTimeFormatter> mailTimeFormatterProvider;

  private final Provider<AttachmentsPreviewMailListPreferences> attachmentsPreviewMailListPreferencesProvider;

  private final Provider<MailListModuleAdapter> mailListModuleAdapterProvider;

  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<Swipe2UpsellDebugPreferences> swipe2UpsellDebugPreferencesProvider;

  private final Provider<ConfirmDeletePreferences> confirmDeletePreferencesProvider;

  /**
   * The fragment receives the background dispatcher as an injected value, so the dispatcher in use
   * depends on what the bound provider returns.
   */
  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  private final Provider<OneInboxTextProvider> oneInboxTextProviderProvider;

  /**
   * Every parameter type is distinct, so misordered arguments fail to compile. The order must
   * still match create and the field list.
   */
  public MailListFragment_MembersInjector(
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<MailTimeFormatter> mailTimeFormatterProvider,
      Provider<AttachmentsPreviewMailListPreferences> attachmentsPreviewMailListPreferencesProvider,
      Provider<MailListModuleAdapter> mailListModuleAdapterProvider,
      Provider<Tracker> trackerHelperProvider,
      Provider<Swipe2UpsellDebugPreferences> swipe2UpsellDebugPreferencesProvider,
      Provider<ConfirmDeletePreferences> confirmDeletePreferencesProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<OneInboxTextProvider> oneInboxTextProviderProvider) {
    this.contactBadgeHelperProvider = contactBadgeHelperProvider;
    this.mailTimeFormatterProvider = mailTimeFormatterProvider;
    this.attachmentsPreviewMailListPreferencesProvider = attachmentsPreviewMailListPreferencesProvider;
    this.mailListModuleAdapterProvider = mailListModuleAdapterProvider;
    this.trackerHelperProvider = trackerHelperProvider;
    this.swipe2UpsellDebugPreferencesProvider = swipe2UpsellDebugPreferencesProvider;
    this.confirmDeletePreferencesProvider = confirmDeletePreferencesProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
    this.oneInboxTextProviderProvider = oneInboxTextProviderProvider;
  }

  /**
   * Static entry point used to build the injector; it forwards all nine providers unchanged and in
   * order.
   */
  public static MembersInjector<MailListFragment> create(
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<MailTimeFormatter> mailTimeFormatterProvider,
      Provider<AttachmentsPreviewMailListPreferences> attachmentsPreviewMailListPreferencesProvider,
      Provider<MailListModuleAdapter> mailListModuleAdapterProvider,
      Provider<Tracker> trackerHelperProvider,
      Provider<Swipe2UpsellDebugPreferences> swipe2UpsellDebugPreferencesProvider,
      Provider<ConfirmDeletePreferences> confirmDeletePreferencesProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<OneInboxTextProvider> oneInboxTextProviderProvider) {
    return new MailListFragment_MembersInjector(contactBadgeHelperProvider, mailTimeFormatterProvider, attachmentsPreviewMailListPreferencesProvider, mailListModuleAdapterProvider, trackerHelperProvider, swipe2UpsellDebugPreferencesProvider, confirmDeletePreferencesProvider, backgroundDispatcherProvider, oneInboxTextProviderProvider);
  }

  /**
   * Queries each provider once, top to bottom, at injection time. Injecting the same fragment
   * twice calls every provider again and overwrites all nine fields.
   */
  @Override
  public void injectMembers(MailListFragment instance) {
    // Provider order here only affects when each get() runs, not which field receives the result.
    injectContactBadgeHelper(instance, contactBadgeHelperProvider.get());
    injectMailTimeFormatter(instance, mailTimeFormatterProvider.get());
    injectAttachmentsPreviewMailListPreferences(instance, attachmentsPreviewMailListPreferencesProvider.get());
    injectMailListModuleAdapter(instance, mailListModuleAdapterProvider.get());
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectSwipe2UpsellDebugPreferences(instance, swipe2UpsellDebugPreferencesProvider.get());
    injectConfirmDeletePreferences(instance, confirmDeletePreferencesProvider.get());
    injectBackgroundDispatcher(instance, backgroundDispatcherProvider.get());
    // Last assignment; after it, all nine fields hold whatever their providers returned, including
    // null.
    injectOneInboxTextProvider(instance, oneInboxTextProviderProvider.get());
  }

  /**
   * Each static setter assigns with no checks, so null is stored as is and replaces any earlier
   * value.
   */
  public static void injectContactBadgeHelper(MailListFragment instance,
      ContactBadgeHelper contactBadgeHelper) {
    instance.contactBadgeHelper = contactBadgeHelper;
  }

  public static void injectMailTimeFormatter(MailListFragment instance,
      MailTimeFormatter mailTimeFormatter) {
    instance.mailTimeFormatter = mailTimeFormatter;
  }

  public static void injectAttachmentsPreviewMailListPreferences(MailListFragment instance,
      AttachmentsPreviewMailListPreferences attachmentsPreviewMailListPreferences) {
    instance.attachmentsPreviewMailListPreferences = attachmentsPreviewMailListPreferences;
  }

  public static void injectMailListModuleAdapter(MailListFragment instance,
      MailListModuleAdapter mailListModuleAdapter) {
    instance.mailListModuleAdapter = mailListModuleAdapter;
  }

  /**
   * The target field is named trackerHelper while its type is Tracker; the assignment follows the
   * field name on the fragment.
   */
  public static void injectTrackerHelper(MailListFragment instance, Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  public static void injectSwipe2UpsellDebugPreferences(MailListFragment instance,
      Swipe2UpsellDebugPreferences swipe2UpsellDebugPreferences) {
    instance.swipe2UpsellDebugPreferences = swipe2UpsellDebugPreferences;
  }

  public static void injectConfirmDeletePreferences(MailListFragment instance,
      ConfirmDeletePreferences confirmDeletePreferences) {
    instance.confirmDeletePreferences = confirmDeletePreferences;
  }

  /**
   * Sets the dispatcher separately from the other fields, so a single-field call can replace just
   * this dispatcher on an existing fragment.
   */
  public static void injectBackgroundDispatcher(MailListFragment instance,
      CoroutineDispatcher backgroundDispatcher) {
    instance.backgroundDispatcher = backgroundDispatcher;
  }

  public static void injectOneInboxTextProvider(MailListFragment instance,
      OneInboxTextProvider oneInboxTextProvider) {
    instance.oneInboxTextProvider = oneInboxTextProvider;
  }
}
