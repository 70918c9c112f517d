/*
 * Supplies a set of OkHttp interceptors by resolving a MailAppMonProxy and a FeatureManager from
 * their providers on each get() and passing them to the module's provideAppMonInterceptor. The
 * static create builds the factory from the module and the two providers. The static
 * provideAppMonInterceptor lets a caller that already holds the values skip the providers. A null
 * from the module method becomes an exception rather than being passed on.
 */
package com.meltarix.portal.injection.modules;

import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.featuretoggle.FeatureManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;

/**
 * Calls {@link NetworkModule#provideAppMonInterceptor} for each get(), as Dagger's factory for that binding does.
 */
public final class NetworkModule_ProvideAppMonInterceptorFactory implements Factory<Set<Interceptor>> {
  private final NetworkModule module;

  private final Provider<MailAppMonProxy> mailAppMonProxyProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  public NetworkModule_ProvideAppMonInterceptorFactory(NetworkModule module, Provider<MailAppMonProxy> mailAppMonProxyProvider, Provider<FeatureManager> featureManagerProvider) {
    this.module = module;
    this.mailAppMonProxyProvider = mailAppMonProxyProvider;
    this.featureManagerProvider = featureManagerProvider;
  }

  @Override
  public Set<Interceptor> get() {
    // Both providers are asked afresh on every call and the result is not kept, so a second get()
    // runs the module method again.
    return provideAppMonInterceptor(module, mailAppMonProxyProvider.get(), featureManagerProvider.get());
  }

  public static NetworkModule_ProvideAppMonInterceptorFactory create(NetworkModule module, Provider<MailAppMonProxy> mailAppMonProxyProvider, Provider<FeatureManager> featureManagerProvider) {
    return new NetworkModule_ProvideAppMonInterceptorFactory(module, mailAppMonProxyProvider, featureManagerProvider);
  }

  public static Set<Interceptor> provideAppMonInterceptor(NetworkModule instance, MailAppMonProxy mailAppMonProxy, FeatureManager featureManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppMonInterceptor(mailAppMonProxy, featureManager));
  }
}
