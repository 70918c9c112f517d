/*
 * Supplies a traffic-control interceptor set by pulling a TrafficControlProvider, a
 * MailAppMonProxy and a FeatureManager from their providers and passing all three to the module's
 * provideTrafficControlInterceptor. It takes the same proxy and feature-manager inputs as the
 * AppMon interceptor factory, plus the traffic-control one. Each get() resolves all three anew and
 * keeps nothing. The static provideTrafficControlInterceptor applies the same null check for
 * callers that already hold the values.
 */
package com.meltarix.portal.injection.modules;

import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.TrafficControlProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;

/**
 * Calls {@link NetworkModule#provideTrafficControlInterceptor} for each get(), as Dagger's factory for that binding does.
 */
public final class NetworkModule_ProvideTrafficControlInterceptorFactory implements Factory<Set<Interceptor>> {
  private final NetworkModule module;

  private final Provider<TrafficControlProvider> trafficControlProviderProvider;

  private final Provider<MailAppMonProxy> mailAppMonProxyProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  public NetworkModule_ProvideTrafficControlInterceptorFactory(NetworkModule module, Provider<TrafficControlProvider> trafficControlProviderProvider, Provider<MailAppMonProxy> mailAppMonProxyProvider, Provider<FeatureManager> featureManagerProvider) {
    this.module = module;
    this.trafficControlProviderProvider = trafficControlProviderProvider;
    this.mailAppMonProxyProvider = mailAppMonProxyProvider;
    this.featureManagerProvider = featureManagerProvider;
  }

  @Override
  public Set<Interceptor> get() {
    // Arguments resolve in order: traffic control, proxy, feature manager. The module call runs
    // only after all three succeed, and a null result throws before it can reach any caller.
    return provideTrafficControlInterceptor(module, trafficControlProviderProvider.get(), mailAppMonProxyProvider.get(), featureManagerProvider.get());
  }

  public static NetworkModule_ProvideTrafficControlInterceptorFactory create(NetworkModule module, Provider<TrafficControlProvider> trafficControlProviderProvider, Provider<MailAppMonProxy> mailAppMonProxyProvider, Provider<FeatureManager> featureManagerProvider) {
    return new NetworkModule_ProvideTrafficControlInterceptorFactory(module, trafficControlProviderProvider, mailAppMonProxyProvider, featureManagerProvider);
  }

  public static Set<Interceptor> provideTrafficControlInterceptor(NetworkModule instance, TrafficControlProvider trafficControlProvider, MailAppMonProxy mailAppMonProxy, FeatureManager featureManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideTrafficControlInterceptor(trafficControlProvider, mailAppMonProxy, featureManager));
  }
}
