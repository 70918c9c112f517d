/*
 * Performs Dagger member injection for MediaDetailFragment. One Provider is held per injected
 * field, and injectMembers asks each provider for a value and writes it into the fragment through
 * one static setter per field. The component calls create once with its providers and then calls
 * injectMembers for each fragment it is handed. Every injection calls each provider anew, so
 * whether fragments share instances depends on how each provider is scoped.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils;
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the eight injected fields of a media detail fragment it is handed. The fields are written
 * directly (Kotlin's internal lateinit fields are public in the class file).
 */
public final class MediaDetailFragment_MembersInjector implements MembersInjector<MediaDetailFragment> {
  /**
   * Providers are kept rather than values, so each injectMembers call draws its own values.
   */
  private final Provider<MediaDetailViewModelFactory> mediaDetailViewModelFactoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<CloudSnackbar> cloudSnackbarProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<ShareExpirityDecider> shareExpirityDeciderProvider;

  private final Provider<ShareLabelsProvider> shareLabelsProvider;

  private final Provider<ExceptionHelper> exceptionHelperProvider;

  public MediaDetailFragment_MembersInjector(
      Provider<MediaDetailViewModelFactory> mediaDetailViewModelFactoryProvider,
      Provider<Context> contextProvider, Provider<NetworkUtils> networkUtilsProvider,
      Provider<CloudSnackbar> cloudSnackbarProvider, Provider<Tracker> trackerProvider,
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider,
      Provider<ShareLabelsProvider> shareLabelsProvider,
      Provider<ExceptionHelper> exceptionHelperProvider) {
    // The constructor only stores the providers; none of them is called until injectMembers runs.
    this.mediaDetailViewModelFactoryProvider = mediaDetailViewModelFactoryProvider;
    this.contextProvider = contextProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.cloudSnackbarProvider = cloudSnackbarProvider;
    this.trackerProvider = trackerProvider;
    this.shareExpirityDeciderProvider = shareExpirityDeciderProvider;
    this.shareLabelsProvider = shareLabelsProvider;
    this.exceptionHelperProvider = exceptionHelperProvider;
  }

  /**
   * Static factory that takes the constructor's eight providers in the same order and forwards
   * them unchanged.
   */
  public static MembersInjector<MediaDetailFragment> create(
      Provider<MediaDetailViewModelFactory> mediaDetailViewModelFactoryProvider,
      Provider<Context> contextProvider, Provider<NetworkUtils> networkUtilsProvider,
      Provider<CloudSnackbar> cloudSnackbarProvider, Provider<Tracker> trackerProvider,
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider,
      Provider<ShareLabelsProvider> shareLabelsProvider,
      Provider<ExceptionHelper> exceptionHelperProvider) {
    return new MediaDetailFragment_MembersInjector(mediaDetailViewModelFactoryProvider, contextProvider, networkUtilsProvider, cloudSnackbarProvider, trackerProvider, shareExpirityDeciderProvider, shareLabelsProvider, exceptionHelperProvider);
  }

  /**
   * Fields are written in this fixed order; if a provider throws, the fields before it are already
   * set and the rest are left as they were.
   */
  @Override
  public void injectMembers(MediaDetailFragment instance) {
    // get() runs at injection time, so a provider that builds objects on demand builds them here,
    // on the calling thread.
    injectMediaDetailViewModelFactory(instance, mediaDetailViewModelFactoryProvider.get());
    injectContext(instance, contextProvider.get());
    injectNetworkUtils(instance, networkUtilsProvider.get());
    injectCloudSnackbar(instance, cloudSnackbarProvider.get());
    injectTracker(instance, trackerProvider.get());
    injectShareExpirityDecider(instance, shareExpirityDeciderProvider.get());
    injectShareLabelsProvider(instance, shareLabelsProvider.get());
    // The exception helper is written last, so a failure in any earlier provider leaves it unset.
    injectExceptionHelper(instance, exceptionHelperProvider.get());
  }

  /**
   * The static setters can be called on their own to write a single field without a whole
   * injector.
   */
  public static void injectMediaDetailViewModelFactory(MediaDetailFragment instance,
      MediaDetailViewModelFactory mediaDetailViewModelFactory) {
    // Each setter assigns directly with no null check, so a null from a provider is stored as it
    // is.
    instance.mediaDetailViewModelFactory = mediaDetailViewModelFactory;
  }

  public static void injectContext(MediaDetailFragment instance, Context context) {
    instance.context = context;
  }

  public static void injectNetworkUtils(MediaDetailFragment instance, NetworkUtils networkUtils) {
    instance.networkUtils = networkUtils;
  }

  public static void injectCloudSnackbar(MediaDetailFragment instance, CloudSnackbar cloudSnackbar) {
    instance.cloudSnackbar = cloudSnackbar;
  }

  public static void injectTracker(MediaDetailFragment instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectShareExpirityDecider(MediaDetailFragment instance,
      ShareExpirityDecider shareExpirityDecider) {
    instance.shareExpirityDecider = shareExpirityDecider;
  }

  public static void injectShareLabelsProvider(MediaDetailFragment instance,
      ShareLabelsProvider shareLabelsProvider) {
    instance.shareLabelsProvider = shareLabelsProvider;
  }

  public static void injectExceptionHelper(MediaDetailFragment instance,
      ExceptionHelper exceptionHelper) {
    instance.exceptionHelper = exceptionHelper;
  }
}
