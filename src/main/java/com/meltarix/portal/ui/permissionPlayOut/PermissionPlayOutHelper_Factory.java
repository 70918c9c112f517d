/*
 * Creates PermissionPlayOutHelper objects from twelve dependencies. They include an Android
 * Context, feature, consent, connectivity, time and tracking collaborators, and a
 * PermissionPlayoutTrackFreeHelper. The factory stores one provider per dependency; get asks all
 * twelve for values and passes them to newInstance, which forwards them unchanged to the helper's
 * constructor. The constructor takes its arguments by position, so the order in get, create,
 * newInstance and the constructor must stay aligned whenever a dependency is added or removed.
 */
package com.meltarix.portal.ui.permissionPlayOut;

import android.content.Context;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.consents.ConsentStatusProvider;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.tracking.TrackingModulePlugin;
import com.meltarix.portal.util.TimeProvider;
import com.meltarix.portal.util.TimeTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionPlayOutHelper_Factory implements Factory<PermissionPlayOutHelper> {
  /**
   * Supplies the Android Context handed to the helper as its first constructor argument.
   */
  private final Provider<Context> contextProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  /**
   * This field is the Provider that yields a MailCommunicatorProvider object. In newInstance, the
   * parameter with the same name is that resolved object, not a Provider.
   */
  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  private final Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<MailAppMonProxy> mailAppMonProxyProvider;

  /**
   * Supplies a TimeProvider. It is separate from timeTrackerProvider, which supplies a
   * TimeTracker, and the two values go into different constructor slots.
   */
  private final Provider<TimeProvider> timeProvider;

  private final Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider;

  private final Provider<TimeTracker> timeTrackerProvider;

  private final Provider<PermissionPlayoutTrackFreeHelper> trackFreeHelperProvider;

  /**
   * Yields a ConsentStatusProvider. As with mailCommunicatorProvider, the same name refers to the
   * Provider here and to the resolved value in newInstance.
   */
  private final Provider<ConsentStatusProvider> consentStatusProvider;

  /**
   * Supplies a TrackingModulePlugin, which newInstance receives under the name
   * trackingModuleAdapter.
   */
  private final Provider<TrackingModulePlugin> trackingModuleAdapterProvider;

  public PermissionPlayOutHelper_Factory(Provider<Context> contextProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<Tracker> trackerProvider, Provider<MailAppMonProxy> mailAppMonProxyProvider,
      Provider<TimeProvider> timeProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<TimeTracker> timeTrackerProvider,
      Provider<PermissionPlayoutTrackFreeHelper> trackFreeHelperProvider,
      Provider<ConsentStatusProvider> consentStatusProvider,
      Provider<TrackingModulePlugin> trackingModuleAdapterProvider) {
    // Only stores the twelve providers; none is called here, so dependency construction is
    // deferred until get.
    this.contextProvider = contextProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.mailCommunicatorProvider = mailCommunicatorProvider;
    this.permissionPlayOutConfigBlockProvider = permissionPlayOutConfigBlockProvider;
    this.trackerProvider = trackerProvider;
    this.mailAppMonProxyProvider = mailAppMonProxyProvider;
    this.timeProvider = timeProvider;
    this.connectivityManagerWrapperProvider = connectivityManagerWrapperProvider;
    this.timeTrackerProvider = timeTrackerProvider;
    this.trackFreeHelperProvider = trackFreeHelperProvider;
    this.consentStatusProvider = consentStatusProvider;
    this.trackingModuleAdapterProvider = trackingModuleAdapterProvider;
  }

  @Override
  public PermissionPlayOutHelper get() {
    // Each call invokes all twelve providers, left to right, and builds a new helper. If any
    // provider throws, the exception propagates and no helper is created, although the providers
    // before it in the list have already been called.
    return newInstance(contextProvider.get(), featureManagerProvider.get(), mailCommunicatorProvider.get(), permissionPlayOutConfigBlockProvider.get(), trackerProvider.get(), mailAppMonProxyProvider.get(), timeProvider.get(), connectivityManagerWrapperProvider.get(), timeTrackerProvider.get(), trackFreeHelperProvider.get(), consentStatusProvider.get(), trackingModuleAdapterProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same twelve providers in the same order.
   */
  public static PermissionPlayOutHelper_Factory create(Provider<Context> contextProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<Tracker> trackerProvider, Provider<MailAppMonProxy> mailAppMonProxyProvider,
      Provider<TimeProvider> timeProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<TimeTracker> timeTrackerProvider,
      Provider<PermissionPlayoutTrackFreeHelper> trackFreeHelperProvider,
      Provider<ConsentStatusProvider> consentStatusProvider,
      Provider<TrackingModulePlugin> trackingModuleAdapterProvider) {
    return new PermissionPlayOutHelper_Factory(contextProvider, featureManagerProvider, mailCommunicatorProvider, permissionPlayOutConfigBlockProvider, trackerProvider, mailAppMonProxyProvider, timeProvider, connectivityManagerWrapperProvider, timeTrackerProvider, trackFreeHelperProvider, consentStatusProvider, trackingModuleAdapterProvider);
  }

  /**
   * Accepts resolved objects, so the helper can be built without any providers. No argument is
   * checked here, so a null value reaches the helper's constructor unchanged.
   */
  public static PermissionPlayOutHelper newInstance(Context context,
      FeatureManager featureManager, MailCommunicatorProvider mailCommunicatorProvider,
      PermissionPlayOutConfigBlock permissionPlayOutConfigBlock, Tracker tracker,
      MailAppMonProxy mailAppMonProxy, TimeProvider timeProvider,
      ConnectivityManagerWrapper connectivityManagerWrapper, TimeTracker timeTracker,
      PermissionPlayoutTrackFreeHelper trackFreeHelper, ConsentStatusProvider consentStatusProvider,
      TrackingModulePlugin trackingModuleAdapter) {
    return new PermissionPlayOutHelper(context, featureManager, mailCommunicatorProvider, permissionPlayOutConfigBlock, tracker, mailAppMonProxy, timeProvider, connectivityManagerWrapper, timeTracker, trackFreeHelper, consentStatusProvider, trackingModuleAdapter);
  }
}
