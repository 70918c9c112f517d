/*
 * Builds an OkHttpClient from two inputs, a base client and a set of interceptors. Each is drawn
 * from its own provider on every get() and handed to the module's provideOkHttpClient. The result
 * passes a not-null check and is not cached here, so repeated calls reach the module each time.
 */
package com.meltarix.portal.injection.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Calls {@link NetworkModule#provideOkHttpClient} for each get(), as Dagger's factory for that binding does.
 */
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpBaseClientProvider;

  private final Provider<Set<Interceptor>> interceptorsProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module, Provider<OkHttpClient> okHttpBaseClientProvider, Provider<Set<Interceptor>> interceptorsProvider) {
    this.module = module;
    this.okHttpBaseClientProvider = okHttpBaseClientProvider;
    this.interceptorsProvider = interceptorsProvider;
  }

  @Override
  public OkHttpClient get() {
    // Java evaluates arguments left to right, so the base client is fetched before the interceptor
    // set; if either provider throws, the module is never reached.
    return provideOkHttpClient(module, okHttpBaseClientProvider.get(), interceptorsProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module, Provider<OkHttpClient> okHttpBaseClientProvider, Provider<Set<Interceptor>> interceptorsProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, okHttpBaseClientProvider, interceptorsProvider);
  }

  public static OkHttpClient provideOkHttpClient(NetworkModule instance, OkHttpClient okHttpBaseClient, Set<Interceptor> interceptors) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(okHttpBaseClient, interceptors));
  }
}
