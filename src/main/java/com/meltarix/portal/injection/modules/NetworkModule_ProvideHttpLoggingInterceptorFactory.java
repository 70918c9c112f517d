/*
 * Returns the module's logging interceptor set by calling provideHttpLoggingInterceptor on the
 * held module each time get() runs, keeping no copy; no other provider is read, since the module
 * method takes no arguments.
 */
package com.meltarix.portal.injection.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import okhttp3.Interceptor;

/**
 * Calls {@link NetworkModule#provideHttpLoggingInterceptor} for each get(), as Dagger's factory for that binding does.
 */
public final class NetworkModule_ProvideHttpLoggingInterceptorFactory implements Factory<Set<Interceptor>> {
  private final NetworkModule module;

  public NetworkModule_ProvideHttpLoggingInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Set<Interceptor> get() {
    return provideHttpLoggingInterceptor(module);
  }

  public static NetworkModule_ProvideHttpLoggingInterceptorFactory create(NetworkModule module) {
    return new NetworkModule_ProvideHttpLoggingInterceptorFactory(module);
  }

  public static Set<Interceptor> provideHttpLoggingInterceptor(NetworkModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module returned null, so
    // consumers never receive a null set.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpLoggingInterceptor());
  }
}
