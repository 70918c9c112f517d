/*
 * A Dagger Factory that builds MailLoginAdapter from ten dependencies, each held as a Provider.
 * The constructor and the static create method only store the providers and resolve none of them.
 * get() asks every provider for a value at call time and hands the results, in constructor order,
 * to newInstance, which calls the MailLoginAdapter constructor. Because each get() call queries
 * all providers again, whether the adapter's dependencies are shared or new depends on how those
 * providers are scoped, not on this class.
 */
package com.meltarix.portal.ui.login;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.cocosconfig.ConfigUpdater;
import com.meltarix.portal.commands.CocosCommandProvider;
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeGrantHandler;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.ConfigHandler;
import com.meltarix.portal.manager.LoginWizardConfigBlock;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * The unchecked and rawtypes warnings are suppressed for the generic Provider types passed through
 * this class.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MailLoginAdapter_Factory implements Factory<MailLoginAdapter> {
  // Each field keeps a Provider instead of a value, so nothing is looked up until get() is called.
  private final Provider<Context> contextProvider;

  private final Provider<CocosCommandProvider> cocosCommandProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<CommandFactory> commandFactoryProvider;

  private final Provider<AuthorizationCodeGrantHandler> authorizationCodeGrantHandlerProvider;

  private final Provider<ConfigUpdater> configUpdaterProvider;

  private final Provider<ConfigHandler> configHandlerProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<LoginWizardConfigBlock> loginWizardConfigBlockProvider;

  // Resolved in get() like the others; the dispatcher is handed to the adapter as its background
  // coroutine dispatcher.
  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  // Stores the providers without calling them, so building the factory cannot fail on a missing
  // dependency; that would only surface in get().
  public MailLoginAdapter_Factory(Provider<Context> contextProvider,
      Provider<CocosCommandProvider> cocosCommandProvider, Provider<Preferences> preferencesProvider,
      Provider<CommandFactory> commandFactoryProvider,
      Provider<AuthorizationCodeGrantHandler> authorizationCodeGrantHandlerProvider,
      Provider<ConfigUpdater> configUpdaterProvider,
      Provider<ConfigHandler> configHandlerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<LoginWizardConfigBlock> loginWizardConfigBlockProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.cocosCommandProvider = cocosCommandProvider;
    this.preferencesProvider = preferencesProvider;
    this.commandFactoryProvider = commandFactoryProvider;
    this.authorizationCodeGrantHandlerProvider = authorizationCodeGrantHandlerProvider;
    this.configUpdaterProvider = configUpdaterProvider;
    this.configHandlerProvider = configHandlerProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.loginWizardConfigBlockProvider = loginWizardConfigBlockProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
  }

  @Override
  public MailLoginAdapter get() {
    // Every call resolves all ten providers and builds a new MailLoginAdapter, so two calls return
    // distinct adapter instances.
    return newInstance(contextProvider.get(), cocosCommandProvider.get(), preferencesProvider.get(), commandFactoryProvider.get(), authorizationCodeGrantHandlerProvider.get(), configUpdaterProvider.get(), configHandlerProvider.get(), featureManagerProvider.get(), loginWizardConfigBlockProvider.get(), backgroundDispatcherProvider.get());
  }

  // Static entry point equivalent to the constructor; it takes the same ten providers in the same
  // order.
  public static MailLoginAdapter_Factory create(Provider<Context> contextProvider,
      Provider<CocosCommandProvider> cocosCommandProvider, Provider<Preferences> preferencesProvider,
      Provider<CommandFactory> commandFactoryProvider,
      Provider<AuthorizationCodeGrantHandler> authorizationCodeGrantHandlerProvider,
      Provider<ConfigUpdater> configUpdaterProvider,
      Provider<ConfigHandler> configHandlerProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<LoginWizardConfigBlock> loginWizardConfigBlockProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    return new MailLoginAdapter_Factory(contextProvider, cocosCommandProvider, preferencesProvider, commandFactoryProvider, authorizationCodeGrantHandlerProvider, configUpdaterProvider, configHandlerProvider, featureManagerProvider, loginWizardConfigBlockProvider, backgroundDispatcherProvider);
  }

  // Builds the adapter from values that are already resolved, bypassing the providers, so callers
  // can construct it directly with chosen dependencies.
  public static MailLoginAdapter newInstance(Context context,
      CocosCommandProvider cocosCommandProvider, Preferences preferences,
      CommandFactory commandFactory, AuthorizationCodeGrantHandler authorizationCodeGrantHandler,
      ConfigUpdater configUpdater, ConfigHandler configHandler, FeatureManager featureManager,
      LoginWizardConfigBlock loginWizardConfigBlock, CoroutineDispatcher backgroundDispatcher) {
    // Argument order matches the MailLoginAdapter constructor; a change to that constructor's
    // parameters has to be reflected here, in get(), and in both provider lists.
    return new MailLoginAdapter(context, cocosCommandProvider, preferences, commandFactory, authorizationCodeGrantHandler, configUpdater, configHandler, featureManager, loginWizardConfigBlock, backgroundDispatcher);
  }
}
