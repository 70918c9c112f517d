/*
 * Gives a base OkHttpClient by passing a Context, taken fresh from its provider, to the module's
 * providesBaseOkHttpClient on each get().
 */
package com.meltarix.portal.injection.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Calls {@link NetworkModule#providesBaseOkHttpClient} for each get(), as Dagger's factory for that binding does.
 */
public final class NetworkModule_ProvidesBaseOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvidesBaseOkHttpClientFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // No client is kept between calls, so each get() asks the module for a new build; any sharing
    // of one client has to come from the module or from how this factory is used.
    return providesBaseOkHttpClient(module, contextProvider.get());
  }

  public static NetworkModule_ProvidesBaseOkHttpClientFactory create(NetworkModule module, Provider<Context> contextProvider) {
    return new NetworkModule_ProvidesBaseOkHttpClientFactory(module, contextProvider);
  }

  public static OkHttpClient providesBaseOkHttpClient(NetworkModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesBaseOkHttpClient(context));
  }
}
