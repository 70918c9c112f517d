/*
 * Copies nine dependencies from javax.inject Providers into the fields of a ShoppingListFragment,
 * as Dagger's MembersInjector. The constructor, or the static create factory, stores one Provider
 * per field. injectMembers then calls get() on each Provider and hands the result to the matching
 * static setter, which assigns it straight to the fragment's field. Because the setters write the
 * fields directly, those fields cannot be private in ShoppingListFragment. Each setter can also be
 * called on its own to set one field without touching the others.
 */
package com.meltarix.portal.trackandtrace.ui.orders;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.compose.ui.dialog.AttachmentsPreviewMailListPreferences;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.refresh.MailRefresherProvider;
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper;
import com.meltarix.portal.pcl.MailPclMessageProvider;
import com.meltarix.portal.trackandtrace.OrderConverter;
import com.meltarix.portal.ui.utils.MailTimeFormatter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShoppingListFragment_MembersInjector implements MembersInjector<ShoppingListFragment> {
  /**
   * Each Provider field is final and set once in the constructor. get() is called again on every
   * injectMembers call, so whether a fragment receives a shared or a fresh object depends on how
   * that Provider is bound.
   */
  private final Provider<MailModuleTracker> mailModuleTrackerProvider;

  private final Provider<ContactBadgeHelper> contactBadgeHelperProvider;

  private final Provider<MailPclMessageProvider> mailPclMessageProviderProvider;

  private final Provider<OrderConverter> orderConverterProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<MailTimeFormatter> mailTimeFormatterProvider;

  private final Provider<MailRefresherProvider> mailRefresherProviderProvider;

  private final Provider<AttachmentsPreviewMailListPreferences> attachmentsPreviewMailListPreferencesProvider;

  private final Provider<Preferences> preferencesProvider;

  /**
   * Only stores the Providers and calls no get(), so no dependency is created until injectMembers
   * runs.
   */
  public ShoppingListFragment_MembersInjector(
      Provider<MailModuleTracker> mailModuleTrackerProvider,
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<MailPclMessageProvider> mailPclMessageProviderProvider,
      Provider<OrderConverter> orderConverterProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailTimeFormatter> mailTimeFormatterProvider,
      Provider<MailRefresherProvider> mailRefresherProviderProvider,
      Provider<AttachmentsPreviewMailListPreferences> attachmentsPreviewMailListPreferencesProvider,
      Provider<Preferences> preferencesProvider) {
    this.mailModuleTrackerProvider = mailModuleTrackerProvider;
    this.contactBadgeHelperProvider = contactBadgeHelperProvider;
    this.mailPclMessageProviderProvider = mailPclMessageProviderProvider;
    this.orderConverterProvider = orderConverterProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.mailTimeFormatterProvider = mailTimeFormatterProvider;
    this.mailRefresherProviderProvider = mailRefresherProviderProvider;
    this.attachmentsPreviewMailListPreferencesProvider = attachmentsPreviewMailListPreferencesProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Does the same as the constructor and passes the arguments through in the same order. Callers
   * must therefore supply the Providers in exactly this parameter order.
   */
  public static MembersInjector<ShoppingListFragment> create(
      Provider<MailModuleTracker> mailModuleTrackerProvider,
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<MailPclMessageProvider> mailPclMessageProviderProvider,
      Provider<OrderConverter> orderConverterProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailTimeFormatter> mailTimeFormatterProvider,
      Provider<MailRefresherProvider> mailRefresherProviderProvider,
      Provider<AttachmentsPreviewMailListPreferences> attachmentsPreviewMailListPreferencesProvider,
      Provider<Preferences> preferencesProvider) {
    return new ShoppingListFragment_MembersInjector(mailModuleTrackerProvider, contactBadgeHelperProvider, mailPclMessageProviderProvider, orderConverterProvider, featureManagerProvider, mailTimeFormatterProvider, mailRefresherProviderProvider, attachmentsPreviewMailListPreferencesProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(ShoppingListFragment instance) {
    injectMailModuleTracker(instance, mailModuleTrackerProvider.get());
    injectContactBadgeHelper(instance, contactBadgeHelperProvider.get());
    injectMailPclMessageProvider(instance, mailPclMessageProviderProvider.get());
    injectOrderConverter(instance, orderConverterProvider.get());
    injectFeatureManager(instance, featureManagerProvider.get());
    injectMailTimeFormatter(instance, mailTimeFormatterProvider.get());
    injectMailRefresherProvider(instance, mailRefresherProviderProvider.get());
    injectAttachmentsPreviewMailListPreferences(instance, attachmentsPreviewMailListPreferencesProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  /**
   * Like every setter here, this does a plain assignment with no null check. A null argument
   * therefore leaves the fragment field null, and calling the setter a second time replaces the
   * earlier value.
   */
  public static void injectMailModuleTracker(ShoppingListFragment instance,
      MailModuleTracker mailModuleTracker) {
    instance.mailModuleTracker = mailModuleTracker;
  }

  public static void injectContactBadgeHelper(ShoppingListFragment instance,
      ContactBadgeHelper contactBadgeHelper) {
    instance.contactBadgeHelper = contactBadgeHelper;
  }

  public static void injectMailPclMessageProvider(ShoppingListFragment instance,
      MailPclMessageProvider mailPclMessageProvider) {
    instance.mailPclMessageProvider = mailPclMessageProvider;
  }

  public static void injectOrderConverter(ShoppingListFragment instance,
      OrderConverter orderConverter) {
    instance.orderConverter = orderConverter;
  }

  public static void injectFeatureManager(ShoppingListFragment instance,
      FeatureManager featureManager) {
    instance.featureManager = featureManager;
  }

  public static void injectMailTimeFormatter(ShoppingListFragment instance,
      MailTimeFormatter mailTimeFormatter) {
    instance.mailTimeFormatter = mailTimeFormatter;
  }

  public static void injectMailRefresherProvider(ShoppingListFragment instance,
      MailRefresherProvider mailRefresherProvider) {
    instance.mailRefresherProvider = mailRefresherProvider;
  }

  public static void injectAttachmentsPreviewMailListPreferences(ShoppingListFragment instance,
      AttachmentsPreviewMailListPreferences attachmentsPreviewMailListPreferences) {
    instance.attachmentsPreviewMailListPreferences = attachmentsPreviewMailListPreferences;
  }

  /**
   * Runs last in injectMembers, so Preferences is only set once all eight earlier Providers have
   * returned without throwing.
   */
  public static void injectPreferences(ShoppingListFragment instance, Preferences preferences) {
    instance.preferences = preferences;
  }
}
