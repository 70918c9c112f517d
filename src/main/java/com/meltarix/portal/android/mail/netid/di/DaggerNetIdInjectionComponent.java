/*
 * Builds the NetID object graph from one NetIdInjectionModule and injects NetIdActivity. The
 * context, OkHttp client, adapter and tracker provisions are each wrapped in DoubleCheck, so each
 * is created at most once per component, on the first get. The view-model factory is built anew
 * for each injection, and NetIdModule keeps one component until its init runs again.
 */
package com.meltarix.portal.android.mail.netid.di;

import android.content.Context;

import com.meltarix.portal.android.mail.netid.NetIdModuleAdapter;
import com.meltarix.portal.android.mail.netid.ui.NetIdActivity;
import com.meltarix.portal.android.mail.netid.ui.NetIdViewModelFactory;
import com.meltarix.portal.android.mail.tracking.Tracker;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * {@link NetIdInjectionComponent} written by hand in the form of Dagger's generated components: one
 * provider per binding, {@link DoubleCheck} for the {@code @NetIdScope} ones of
 * {@link NetIdInjectionModule}.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerNetIdInjectionComponent implements NetIdInjectionComponent {
  private Provider<Context> provideAppContextProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<NetIdModuleAdapter> provideNetIdModuleAdapterProvider;

  private Provider<Tracker> provideTrackerProvider;

  private Provider<NetIdViewModelFactory> netIdViewModelFactoryProvider;

  // Private, so a component comes only from Builder.build, after the module has been checked.
  private DaggerNetIdInjectionComponent(NetIdInjectionModule netIdInjectionModuleParam) {
    initialize(netIdInjectionModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final NetIdInjectionModule netIdInjectionModuleParam) {
    // DoubleCheck memoises the first value under a lock, so later calls, from any thread, get the
    // same instance.
    this.provideAppContextProvider = DoubleCheck.provider(netIdInjectionModuleParam::provideAppContext);
    this.provideOkHttpClientProvider = DoubleCheck.provider(netIdInjectionModuleParam::provideOkHttpClient);
    this.provideNetIdModuleAdapterProvider = DoubleCheck.provider(netIdInjectionModuleParam::provideNetIdModuleAdapter);
    this.provideTrackerProvider = DoubleCheck.provider(netIdInjectionModuleParam::provideTracker);
    // This provider has no DoubleCheck, so each get builds a fresh factory that shares the cached
    // context, client and adapter.
    this.netIdViewModelFactoryProvider = () -> new NetIdViewModelFactory(provideAppContextProvider.get(), provideOkHttpClientProvider.get(), provideNetIdModuleAdapterProvider.get());
  }

  @Override
  public void inject(NetIdActivity activity) {
    injectNetIdActivity(activity);
  }

  private NetIdActivity injectNetIdActivity(NetIdActivity instance) {
    // Writes the activity's field directly, so netIdViewModelFactory has to be a field that Java
    // in this package can reach.
    instance.netIdViewModelFactory = netIdViewModelFactoryProvider.get();
    return instance;
  }

  public static final class Builder {
    private NetIdInjectionModule netIdInjectionModule;

    private Builder() {
    }

    public Builder netIdInjectionModule(NetIdInjectionModule netIdInjectionModule) {
      // A null module fails here at once with NullPointerException, not later inside the
      // providers.
      this.netIdInjectionModule = Preconditions.checkNotNull(netIdInjectionModule);
      return this;
    }

    public NetIdInjectionComponent build() {
      // Calling build without netIdInjectionModule throws IllegalStateException.
      Preconditions.checkBuilderRequirement(netIdInjectionModule, NetIdInjectionModule.class);
      return new DaggerNetIdInjectionComponent(netIdInjectionModule);
    }
  }
}
