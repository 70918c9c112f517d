/*
 * Produces a MailCommunicatorProvider by calling the held module's provideMailCommunicatorProvider
 * on every get(); the factory stores only the module and keeps no result between calls.
 */
package com.meltarix.portal.injection.modules;

import com.meltarix.portal.network.MailCommunicatorProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls {@link NetworkModule#provideMailCommunicatorProvider} for each get(), as Dagger's factory for that binding does.
 */
public final class NetworkModule_ProvideMailCommunicatorProviderFactory implements Factory<MailCommunicatorProvider> {
  private final NetworkModule module;

  public NetworkModule_ProvideMailCommunicatorProviderFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public MailCommunicatorProvider get() {
    return provideMailCommunicatorProvider(module);
  }

  /**
   * create is the constructor under a static name; the static provideMailCommunicatorProvider
   * below does the null check and works with any NetworkModule instance passed to it.
   */
  public static NetworkModule_ProvideMailCommunicatorProviderFactory create(NetworkModule module) {
    return new NetworkModule_ProvideMailCommunicatorProviderFactory(module);
  }

  public static MailCommunicatorProvider provideMailCommunicatorProvider(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMailCommunicatorProvider());
  }
}
