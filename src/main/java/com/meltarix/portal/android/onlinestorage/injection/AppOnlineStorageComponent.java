package com.meltarix.portal.android.onlinestorage.injection;

import android.content.Context;

import com.meltarix.portal.android.lib.rest.HeaderProvider;
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailFragment;
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailFragment_MembersInjector;
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailViewModelFactory;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.ResourceRepository;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SmartDriveRestInterface;
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper;
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils;
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import okhttp3.OkHttpClient;

/**
 * The online-storage component, written by hand in the form of Dagger's generated components: one
 * provider per binding, {@link DoubleCheck} for the module-wide singletons. The app hands in its
 * context, its tracker and its HTTP client.
 */
public final class AppOnlineStorageComponent implements OnlineStorageComponent {
  private final OnlineStorageModule onlineStorageModule = new OnlineStorageModule();

  private final Provider<Context> contextProvider;

  private final Provider<com.meltarix.portal.android.mail.tracking.Tracker> hostTrackerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  private Provider<HeaderProvider> headerProvider;

  private Provider<SmartDriveRestInterface> smartDriveRestInterfaceProvider;

  private Provider<ResourceRepository> resourceRepositoryProvider;

  private Provider<MediaDetailViewModelFactory> mediaDetailViewModelFactoryProvider;

  private Provider<NetworkUtils> networkUtilsProvider;

  private Provider<CloudSnackbar> cloudSnackbarProvider;

  private Provider<Tracker> trackerProvider;

  private Provider<ShareExpirityDecider> shareExpirityDeciderProvider;

  private Provider<ShareLabelsProvider> shareLabelsProvider;

  private Provider<ExceptionHelper> exceptionHelperProvider;

  public AppOnlineStorageComponent(Context context,
      com.meltarix.portal.android.mail.tracking.Tracker hostTracker, OkHttpClient okHttpClient) {
    this.contextProvider = InstanceFactory.create(context);
    this.hostTrackerProvider = InstanceFactory.create(hostTracker);
    this.okHttpClientProvider = InstanceFactory.create(okHttpClient);
    initialize();
  }

  private void initialize() {
    this.backgroundDispatcherProvider = InstanceFactory.<CoroutineDispatcher>create(Dispatchers.getIO());
    this.headerProvider = singleton(() -> new HeaderProvider(contextProvider.get()));
    this.smartDriveRestInterfaceProvider = singleton(() -> onlineStorageModule.provideSmartDriveRestInterface(contextProvider.get(), okHttpClientProvider.get(), headerProvider.get()));
    this.resourceRepositoryProvider = singleton(() -> new ResourceRepository(smartDriveRestInterfaceProvider.get(), backgroundDispatcherProvider.get()));
    this.mediaDetailViewModelFactoryProvider = () -> new MediaDetailViewModelFactory(resourceRepositoryProvider.get());
    this.networkUtilsProvider = singleton(() -> new NetworkUtils(contextProvider.get()));
    this.cloudSnackbarProvider = singleton(CloudSnackbar::new);
    this.trackerProvider = singleton(() -> new Tracker(hostTrackerProvider.get()));
    this.shareExpirityDeciderProvider = ShareExpirityDecider::new;
    this.shareLabelsProvider = () -> new ShareLabelsProvider(contextProvider.get());
    this.exceptionHelperProvider = () -> new ExceptionHelper(cloudSnackbarProvider.get());
  }

  private static <T> Provider<T> singleton(dagger.internal.Provider<T> factory) {
    return DoubleCheck.provider(factory);
  }

  @Override
  public void inject(MediaDetailFragment fragment) {
    MediaDetailFragment_MembersInjector.create(mediaDetailViewModelFactoryProvider, contextProvider, networkUtilsProvider, cloudSnackbarProvider, trackerProvider, shareExpirityDeciderProvider, shareLabelsProvider, exceptionHelperProvider).injectMembers(fragment);
  }

  @Override
  public ResourceRepository resourceRepository() {
    return resourceRepositoryProvider.get();
  }

  @Override
  public ExceptionHelper exceptionHelper() {
    return exceptionHelperProvider.get();
  }

  @Override
  public ShareExpirityDecider shareExpirityDecider() {
    return shareExpirityDeciderProvider.get();
  }

  @Override
  public ShareLabelsProvider shareLabelsProvider() {
    return shareLabelsProvider.get();
  }
}
