/*
 * Builds and hands out the app's object graph for one Application. The constructor runs
 * initialize(), which assigns one provider per binding in three passes: a core pass, then a
 * mail-list pass, then a main-screen pass. The ApplicationComponent accessors read from those
 * providers, and the inject methods fill the fields of objects created elsewhere. Bindings wrapped
 * by singleton() or DoubleCheck build their object on the first get() and return that object for
 * the life of the component, while plain lambdas and constructor references build anew on each
 * get(). The mail database, OkHttp client, preferences and tracker are singletons that many
 * bindings share, the database often through a Lazy so it is created only when first read.
 */
package com.meltarix.portal.injection;

import android.app.Application;
import android.content.Context;

import com.meltarix.portal.GradleModuleInitializer;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.GradleModuleInitializer_Factory;
import com.meltarix.portal.account.AccountCapabilities;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.ads.inboxad.InboxAdMailListInserter;
import com.meltarix.portal.ads.inboxad.InboxAdPreferences;
import com.meltarix.portal.ads.inboxad.InboxAdResponseConverter;
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader;
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter;
import com.meltarix.portal.android.mail.mailsync.data.MailSyncRepository;
import com.meltarix.portal.android.mail.mailsync.data.RestMessageHeaderResponseConverter;
import com.meltarix.portal.android.mail.mailsync.data.TrinityAttachmentConverter;
import com.meltarix.portal.android.mail.mailsync.network.GetSmartFolderMessageIdsCommand;
import com.meltarix.portal.android.mail.mailsync.operation.ListSmartFolderOperation;
import com.meltarix.portal.android.mail.mailsync.operation.RestMessageHeaderPersister;
import com.meltarix.portal.android.mail.mailsync.operation.SpecialFolderDetector;
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository;
import com.meltarix.portal.android.mail.operationqueue.OperationFactory;
import com.meltarix.portal.android.mail.operationqueue.OperationQueue;
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStore;
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo;
import com.meltarix.portal.android.mail.outboxsync.conversion.RepresentationConverter;
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager;
import com.meltarix.portal.android.mail.types.FolderTypes;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.cleaning.AccountRemover;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.cocosconfig.ConfigUpdater;
import com.meltarix.portal.commands.CocosCommandProvider;
import com.meltarix.portal.consents.ConsentStatusProvider;
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeGrantHandler;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.core.MailComposeModulePlugin;
import com.meltarix.portal.core.MailDraftSyncModuleAdapter;
import com.meltarix.portal.core.MailOutboxSyncModuleAdapter;
import com.meltarix.portal.core.MailPgpModulePlugin;
import com.meltarix.portal.core.MailSyncModuleAdapterImpl;
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl;
import com.meltarix.portal.core.restmail.sync.BaseVirtualFolderSync;
import com.meltarix.portal.core.restmail.sync.SyncChangeSetCalculator;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper;
import com.meltarix.portal.core.restmail.sync.virtualfolder.folders.VirtualFolder;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.helper.FolderHelperWrapper;
import com.meltarix.portal.ui.maildetails.MailViewActivityViewModelFactory;
import com.meltarix.portal.debug.AppSettingsModule;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.featuretoggle.features.SmartCategoriesForInboxAdProvider;
import com.meltarix.portal.feedbackdialog.FeedbackDialogAdapter;
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl;
import com.meltarix.portal.gradlemoduleadapter.DomainsModuleAdapter;
import com.meltarix.portal.gradlemoduleadapter.NetIdModuleAdapterImpl;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.manager.AdvertisementConfigBlock;
import com.meltarix.portal.manager.ConfigHandler;
import com.meltarix.portal.injection.modules.NetworkModule;
import com.meltarix.portal.injection.modules.NetworkModule_ProvideAppMonInterceptorFactory;
import com.meltarix.portal.injection.modules.NetworkModule_ProvideHttpLoggingInterceptorFactory;
import com.meltarix.portal.injection.modules.NetworkModule_ProvideMailCommunicatorProviderFactory;
import com.meltarix.portal.injection.modules.NetworkModule_ProvideOkHttpClientFactory;
import com.meltarix.portal.injection.modules.NetworkModule_ProvideTrafficControlInterceptorFactory;
import com.meltarix.portal.injection.modules.NetworkModule_ProvidesBaseOkHttpClientFactory;
import com.meltarix.portal.manager.LoginWizardConfigBlock;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;
import com.meltarix.portal.manager.TrafficControlProvider;
import com.meltarix.portal.network.MailCommunicator;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.ServiceScopeProvider;
import com.meltarix.portal.network.modulecommunicators.ComposeServiceNetworkCommunicator;
import com.meltarix.portal.network.modulecommunicators.DraftSyncServiceNetworkCommunicator;
import com.meltarix.portal.network.modulecommunicators.PgpDirectoryNetworkCommunicator;
import com.meltarix.portal.network.modulecommunicators.PgpServiceNetworkCommunicator;
import com.meltarix.portal.network.modulecommunicators.SecurityVerificationNetworkCommunicator;
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperation;
import com.meltarix.portal.receiver.AndroidAccountUpdateHandlerCommand;
import com.meltarix.portal.repository.InboxAdsRepository;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.manager.TrustedDialogDataStoreManager;
import com.meltarix.portal.modules.AttentionMessageSharedPreferences;
import com.meltarix.portal.modules.ModuleHost;
import com.meltarix.portal.news.AccountEventHandler;
import com.meltarix.portal.news.NewsModule;
import com.meltarix.portal.news.NewsModule_MembersInjector;
import com.meltarix.portal.news.NewsPushCommandWrapper;
import com.meltarix.portal.news.preferences.NewsPushAccountManager;
import com.meltarix.portal.notifications.BaseNotificationBuilder;
import com.meltarix.portal.notifications.NotificationChannelManager;
import com.meltarix.portal.notifications.NotificationChannelManager_MembersInjector;
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter;
import com.meltarix.portal.tracking.ActivityLifecycleTracker;
import com.meltarix.portal.tracking.TrackingModulePlugin;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl;
import com.meltarix.portal.trusteddialog.TrustedDialogAdapter;
import com.meltarix.portal.ui.login.MailLoginAdapter;
import com.meltarix.portal.ui.login.MailLoginAdapter_Factory;
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl;
import com.meltarix.portal.ui.newsletter.LottieColorsProviderImpl;
import com.meltarix.portal.ui.newsletter.NewsletterWebViewAdapterImpl;
import com.meltarix.portal.ui.permissionPlayOut.FakePermissionPlayout;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment_MembersInjector;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper_Factory;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutLogicViewModel;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayoutTrackFreeHelper;
import com.meltarix.portal.util.TimeProvider;
import com.meltarix.portal.util.TimeTracker;
import com.meltarix.android.pcl.repository.PCLMessageRepository;
import com.meltarix.android.pcl.validation.PCLDisplayFilterValidator;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.android.mail.compose.ui.dialog.AttachmentsPreviewMailListPreferences;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper;
import com.meltarix.portal.mail.maillist.helper.AddressWrapper;
import com.meltarix.portal.mail.maillist.helper.OneInboxTextProvider;
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeCharacterExtractor;
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper;
import com.meltarix.portal.mail.maillist.helper.contacts.Contacts;
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter;
import com.meltarix.portal.mail.maillist.ui.converter.OutboxItemConverter;
import com.meltarix.portal.mail.maillist.view.MailListFragment;
import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModelFactory;
import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModelFactory_MembersInjector;
import com.meltarix.portal.mail.maillist.view.MailListFragment_MembersInjector;
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellDebugPreferences;
import com.meltarix.portal.notifications.NotificationCanceler;
import com.meltarix.portal.repository.InboxAdsRepository;
import com.meltarix.portal.repository.MailListRepository;
import com.meltarix.portal.ui.dialog.ConfirmDeletePreferences;
import com.meltarix.portal.ui.maillist.oneinbox.OneInboxMailListRepo;
import com.meltarix.portal.ui.maillist.view.CategoryNavigationHelper;
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider;
import com.meltarix.portal.ui.maillist.view.TrustedImageVisibilityDefiner;
import com.meltarix.portal.ui.maillist.viewmodel.MailListClickExecutor;
import com.meltarix.portal.ui.maillist.viewmodel.MailListClickExecutor_Factory;
import com.meltarix.portal.ui.utils.MailTimeFormatter;
import com.meltarix.portal.util.MailListTimeProvider;

import com.meltarix.portal.helper.refresh.MailRefresherProvider;
import com.meltarix.portal.modules.MailIntentResolver;
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager;
import com.meltarix.portal.pcl.MailPclMessageProvider;
import com.meltarix.portal.trackandtrace.OrderConverter;
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment;
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment_MembersInjector;
import com.meltarix.portal.ui.main.MainFragment;
import com.meltarix.portal.ui.main.MainFragmentViewModel;
import com.meltarix.portal.ui.main.MainFragmentViewModelFactory;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Providers;
import dagger.internal.SetFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import de.web.mobile.android.mail.R;

/**
 * The application component, written by hand in the form of Dagger's generated components: one
 * provider per binding, {@link DoubleCheck} for the app-wide singletons, and the checked-in
 * factories where there is one.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppApplicationComponent implements ApplicationComponent {
  // One ServiceScopeProvider shared by every module communicator built below. Its empty anonymous
  // body compiles only because the interface leaves no abstract method to implement, so it carries
  // the interface's own defaults.
  private static final ServiceScopeProvider SERVICE_SCOPE = new ServiceScopeProvider() { };

  // Backs contextProvider, getApplication() and getApplicationContext().
  // inject(AndroidAccountUpdateHandlerCommand) casts it to MailApplication, so a component built
  // around any other Application subclass throws ClassCastException there.
  private final Application application;

  // Made by InstanceFactory from the application, so every get() returns that same object and
  // builds nothing; it is the Context every binding below receives.
  private Provider<Context> contextProvider;

  // Always Dispatchers.IO, held in an InstanceFactory; every binding that takes a dispatcher
  // shares it.
  private Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  // One module instance shared by every NetworkModule factory below, so the base client, the
  // interceptors, the final client and the communicator provider all come from the same module
  // object.
  private final NetworkModule networkModule = new NetworkModule();

  // The client built from the context alone. MailAppMonProxy takes this one, while
  // okHttpClientProvider derives the graph-wide client from it plus the interceptor set.
  private Provider<OkHttpClient> baseOkHttpClientProvider;

  private Provider<MailAppMonProxy> mailAppMonProxyProvider;

  private Provider<TrafficControlProvider> trafficControlProvider;

  private Provider<Set<Interceptor>> setOfInterceptorProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  // Not wrapped in DoubleCheck, so whether callers share one MailCommunicatorProvider depends on
  // what the NetworkModule factory returns on each get().
  private Provider<MailCommunicatorProvider> mailCommunicatorProviderProvider;

  // The component's one MailDatabase, created by its companion's create on the first get(). Many
  // bindings reach it only through lazyOf, so building them does not create it. It also serves as
  // the inbox-ad database through inboxAdRoomDatabaseProvider.
  private Provider<MailDatabase> mailDatabaseProvider;

  // This provider and the folder and virtual-folder repository providers are plain lambdas. Each
  // get() makes a new repository, though all of them wrap the same singleton database through
  // their own Lazy.
  private Provider<MailSyncRepository> mailSyncRepositoryProvider;

  private Provider<FolderRepository> folderRepositoryProvider;

  private Provider<VirtualFolderRepository> virtualFolderRepositoryProvider;

  private Provider<RestMessageHeaderResponseConverter> restMessageHeaderResponseConverterProvider;

  private Provider<TrinityAttachmentConverter> trinityAttachmentConverterProvider;

  private Provider<RestMessageHeaderPersister> restMessageHeaderPersisterProvider;

  private Provider<SyncChangeSetCalculator> syncChangeSetCalculatorProvider;

  private Provider<ListSmartFolderOperation> listSmartFolderOperationProvider;

  private Provider<GetSmartFolderMessageIdsCommand> getSmartFolderMessageIdsCommandProvider;

  // Unscoped. It is passed as a provider to OperationFactory and to the shopping list's
  // MailRefresherProvider, so each operation they obtain is a new one.
  private Provider<RefreshFolderOperation> refreshFolderOperationProvider;

  private Provider<VirtualFolderCountHelper> virtualFolderCountHelperProvider;

  private Provider<AccountRemover> accountRemoverProvider;

  private Provider<CrashManager> crashManagerProvider;

  // Always built as a MailModuleTracker, which is what lets several bindings and
  // inject(MainFragment) cast it without failing.
  private Provider<Tracker> trackerProvider;

  private Provider<Preferences> preferencesProvider;

  private Provider<FeatureManager> featureManagerProvider;

  private Provider<CocosCommandProvider> cocosCommandProvider;

  private Provider<CommandFactory> commandFactoryProvider;

  private Provider<AuthorizationCodeGrantHandler> authorizationCodeGrantHandlerProvider;

  private Provider<ConfigUpdater> configUpdaterProvider;

  private Provider<ConfigHandler> configHandlerProvider;

  private Provider<LoginWizardConfigBlock> loginWizardConfigBlockProvider;

  private Provider<MailLoginAdapter> mailLoginAdapterProvider;

  private Provider<TrackingModulePlugin> trackingModulePluginProvider;

  private Provider<DomainsModuleAdapter> domainsModuleAdapterProvider;

  private Provider<MailComposeModulePlugin> mailComposeModulePluginProvider;

  private Provider<MailPgpModulePlugin> mailPgpModulePluginProvider;

  private Provider<MailDraftSyncModuleAdapter> mailDraftSyncModuleAdapterProvider;

  private Provider<MailOutboxSyncModuleAdapter> mailOutboxSyncModuleAdapterProvider;

  private Provider<MailSyncModuleAdapterImpl> mailSyncModuleAdapterImplProvider;

  private Provider<TrackAndTraceAdapter> trackAndTraceAdapterProvider;

  private Provider<TrustedDialogAdapter> trustedDialogAdapterProvider;

  private Provider<FeedbackDialogAdapter> feedbackDialogAdapterProvider;

  private Provider<MailListModuleAdapterImpl> mailListModuleAdapterImplProvider;

  private Provider<NewsletterWebViewAdapterImpl> newsletterWebViewAdapterImplProvider;

  private Provider<LottieColorsProviderImpl> lottieColorsProviderImplProvider;

  private Provider<SecurityVerificationModuleAdapterImpl> securityVerificationModuleAdapterImplProvider;

  private Provider<NetIdModuleAdapterImpl> netIdModuleAdapterImplProvider;

  private Provider<TrackingCrashesAdapterImpl> trackingCrashesAdapterImplProvider;

  private Provider<AuthenticationModuleAdapterImpl> authenticationModuleAdapterImplProvider;

  private Provider<GradleModuleInitializer> gradleModuleInitializerProvider;

  private Provider<ActivityLifecycleTracker> activityLifecycleTrackerProvider;

  private Provider<TimeProvider> timeProvider;

  private Provider<TimeTracker> timeTrackerProvider;

  private Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider;

  private Provider<ConsentStatusProvider> consentStatusProvider;

  private Provider<AccountCapabilities> accountCapabilitiesProvider;

  private Provider<PermissionPlayoutTrackFreeHelper> permissionPlayoutTrackFreeHelperProvider;

  private Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider;

  private Provider<FakePermissionPlayout> fakePermissionPlayoutProvider;

  private Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider;

  // Members injectors fill the fields of objects built elsewhere, such as fragments. Each inject
  // method that uses one only forwards its argument to it.
  private MembersInjector<PermissionPlayOutDialogFragment> permissionPlayOutDialogFragmentMembersInjector;

  private Provider<TrustedDialogDataStoreManager> trustedDialogDataStoreManagerProvider;

  private Provider<PayMailManager> payMailManagerProvider;

  private Provider<AttentionMessageSharedPreferences> attentionMessageSharedPreferencesProvider;

  private Provider<NewsPushAccountManager> newsPushAccountManagerProvider;

  private Provider<NewsPushCommandWrapper> newsPushCommandWrapperProvider;

  private Provider<AccountEventHandler> accountEventHandlerProvider;

  private MembersInjector<NewsModule> newsModuleMembersInjector;

  private Provider<ModuleHost> moduleHostProvider;

  private Provider<OutboxRepo> outboxRepoProvider;

  private Provider<OperationFactory> operationFactoryProvider;

  private Provider<OperationStore> operationStoreProvider;

  private Provider<OperationQueue> operationQueueProvider;

  private Provider<BaseNotificationBuilder> baseNotificationBuilderProvider;

  private Provider<SecurityNotificationManager> securityNotificationManagerProvider;

  private MembersInjector<NotificationChannelManager> notificationChannelManagerMembersInjector;

  private Provider<InboxAdDbInserter> inboxAdDbInserterProvider;

  private Provider<UimInboxAdLoader> uimInboxAdLoaderProvider;

  private Provider<InboxAdDeleter> inboxAdDeleterProvider;

  private Provider<InboxAdsRepository> inboxAdsRepositoryProvider;

  private Provider<MailProviderClient> mailProviderClientProvider;

  private Provider<MailViewActivityViewModelFactory> mailViewActivityViewModelFactoryProvider;
  // Assigned in initializeMailList to a view of the mail database, not to a second database.
  private Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider;

  private Provider<MailListRepository> mailListRepositoryProvider;

  private Provider<ContactBadgeHelper> contactBadgeHelperProvider;

  private Provider<RestUiController> restUiControllerProvider;

  private Provider<MailListClickExecutor> mailListClickExecutorProvider;

  private Provider<ConfirmDeletePreferences> confirmDeletePreferencesProvider;

  private MembersInjector<MailListFragment> mailListFragmentMembersInjector;

  private MembersInjector<MailListFragmentViewModelFactory> mailListFragmentViewModelFactoryMembersInjector;

  private Provider<NavigationDrawerManager> navigationDrawerManagerProvider;

  private Provider<MainFragmentViewModel> mainFragmentViewModelProvider;

  private MembersInjector<ShoppingListFragment> shoppingListFragmentMembersInjector;

  // Every provider is assigned before the constructor returns. The lambdas and DoubleCheck
  // wrappers defer their work to the first get(), so creating the database, the HTTP clients and
  // similar objects waits until a binding is first read.
  public AppApplicationComponent(Application application) {
    this.application = application;
    initialize();
  }

  private void initialize() {
    this.contextProvider = InstanceFactory.<Context>create(application);
    this.backgroundDispatcherProvider = InstanceFactory.<CoroutineDispatcher>create(Dispatchers.getIO());
    // This lambda names okHttpClientProvider and folderRepositoryProvider, which are assigned
    // further down. That works because a lambda reads the fields when get() runs. A factory's
    // create() call instead takes the field values at once, so its providers must already be
    // assigned.
    this.trackerProvider = singleton(() -> new MailModuleTracker(okHttpClientProvider.get(), folderRepositoryProvider.get()));
    this.preferencesProvider = singleton(() -> new Preferences(contextProvider.get()));
    this.featureManagerProvider = singleton(() -> new FeatureManager(contextProvider.get()));
    // DoubleCheck around the checked-in NetworkModule factory, so the base client is built once.
    // The factory receives contextProvider itself, which is already assigned above.
    this.baseOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvidesBaseOkHttpClientFactory.create(networkModule, contextProvider));
    // Takes the base client rather than okHttpClientProvider's client. The interceptor set below
    // in turn takes this proxy's provider.
    this.mailAppMonProxyProvider = singleton(() -> new MailAppMonProxy(contextProvider.get(), baseOkHttpClientProvider.get(), featureManagerProvider.get()));
    this.trafficControlProvider = singleton(() -> new TrafficControlProvider(contextProvider.get()));
    // builder(0, 3) declares no single-interceptor providers and three collection providers: app
    // monitoring, HTTP logging and traffic control. A get() on the SetFactory gathers their
    // contributions into one set. The app-monitoring and traffic-control factories receive the
    // proxy, traffic-control and feature providers assigned just above.
    this.setOfInterceptorProvider = SetFactory.<Interceptor>builder(0, 3).addCollectionProvider(NetworkModule_ProvideAppMonInterceptorFactory.create(networkModule, mailAppMonProxyProvider, featureManagerProvider)).addCollectionProvider(NetworkModule_ProvideHttpLoggingInterceptorFactory.create(networkModule)).addCollectionProvider(NetworkModule_ProvideTrafficControlInterceptorFactory.create(networkModule, trafficControlProvider, mailAppMonProxyProvider, featureManagerProvider)).build();
    // The client the rest of the graph uses: the factory combines the base client with the
    // interceptor set, and DoubleCheck keeps the result.
    this.okHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(networkModule, baseOkHttpClientProvider, setOfInterceptorProvider));
    this.mailCommunicatorProviderProvider = NetworkModule_ProvideMailCommunicatorProviderFactory.create(networkModule);
    this.mailDatabaseProvider = singleton(() -> MailDatabase.Companion.create(contextProvider.get()));
    this.mailSyncRepositoryProvider = () -> new MailSyncRepository(lazyOf(mailDatabaseProvider));
    this.folderRepositoryProvider = () -> new FolderRepository(contextProvider.get(), lazyOf(mailDatabaseProvider));
    this.virtualFolderRepositoryProvider = () -> new VirtualFolderRepository(lazyOf(mailDatabaseProvider));
    // A singleton handed a Lazy of the sync adapter rather than the adapter itself. Building the
    // converter therefore does not build MailSyncModuleAdapterImpl and its dependencies; the
    // adapter appears on the converter's first Lazy.get().
    this.restMessageHeaderResponseConverterProvider = singleton(() -> new RestMessageHeaderResponseConverter(mailSyncModuleAdapter()));
    this.trinityAttachmentConverterProvider = singleton(TrinityAttachmentConverter::new);
    // A singleton fed the shared converters and the sync-adapter Lazy, plus a MailSyncRepository
    // that only it holds, built by the unscoped provider at that moment.
    this.restMessageHeaderPersisterProvider = singleton(() -> new RestMessageHeaderPersister(restMessageHeaderResponseConverterProvider.get(), contextProvider.get(), trinityAttachmentConverterProvider.get(), mailSyncRepositoryProvider.get(), mailSyncModuleAdapter()));
    this.syncChangeSetCalculatorProvider = () -> new SyncChangeSetCalculator(mailSyncRepositoryProvider.get());
    this.listSmartFolderOperationProvider = singleton(() -> new ListSmartFolderOperation(mailSyncModuleAdapter(), virtualFolderRepositoryProvider.get(), new SpecialFolderDetector()));
    this.getSmartFolderMessageIdsCommandProvider = () -> new GetSmartFolderMessageIdsCommand(mailSyncModuleAdapter());
    // Unscoped. Each get() makes a new RefreshFolderOperation with new folder and virtual-folder
    // repositories, a new change-set calculator and a new smart-folder command. The preferences,
    // smart-folder listing and header persister are the shared singletons, and the database
    // arrives as a Lazy over the singleton.
    this.refreshFolderOperationProvider = () -> new RefreshFolderOperation(mailSyncModuleAdapter(), preferencesProvider.get(), lazyOf(mailDatabaseProvider), folderRepositoryProvider.get(), virtualFolderRepositoryProvider.get(), listSmartFolderOperationProvider.get(), syncChangeSetCalculatorProvider.get(), restMessageHeaderPersisterProvider.get(), getSmartFolderMessageIdsCommandProvider.get());
    // Built once. At that moment virtualFolderSyncs() runs and builds one sync per smart-folder
    // type, and the helper starts with its own empty LinkedHashMap from Integer to VirtualFolder.
    this.virtualFolderCountHelperProvider = singleton(() -> new VirtualFolderCountHelper(mailCommunicatorProviderProvider.get(), folderRepositoryProvider.get(), virtualFolderRepositoryProvider.get(), preferencesProvider.get(), virtualFolderSyncs(), new LinkedHashMap<Integer, VirtualFolder>()));
    this.accountRemoverProvider = () -> new AccountRemover(preferencesProvider.get(), lazyOf(mailDatabaseProvider));
    this.crashManagerProvider = singleton(CrashManager::new);
    // These four are unscoped constructor references assigned straight to Provider fields, so each
    // get() makes a new object. Only the login adapter's factory receives them.
    this.cocosCommandProvider = CocosCommandProvider::new;
    this.commandFactoryProvider = CommandFactory::new;
    this.authorizationCodeGrantHandlerProvider = AuthorizationCodeGrantHandler::new;
    this.configUpdaterProvider = ConfigUpdater::new;
    this.configHandlerProvider = singleton(ConfigHandler::new);
    this.loginWizardConfigBlockProvider = singleton(LoginWizardConfigBlock::new);
    // DoubleCheck keeps one login adapter. The factory holds the providers themselves, so anything
    // it takes from the four unscoped ones above is new on each get().
    this.mailLoginAdapterProvider = DoubleCheck.provider(MailLoginAdapter_Factory.create(contextProvider, cocosCommandProvider, preferencesProvider, commandFactoryProvider, authorizationCodeGrantHandlerProvider, configUpdaterProvider, configHandlerProvider, featureManagerProvider, loginWizardConfigBlockProvider, backgroundDispatcherProvider));
    this.trackingModulePluginProvider = singleton(TrackingModulePlugin::new);
    this.domainsModuleAdapterProvider = singleton(DomainsModuleAdapter::new);
    // The plugin receives a function from account UUID to communicator instead of a communicator.
    // Each call of that function looks up the account's MailCommunicator through
    // mailCommunicator(uuid) and wraps it in a new ComposeServiceNetworkCommunicator with the
    // shared SERVICE_SCOPE. The PGP, draft-sync and security-verification bindings below follow
    // the same pattern.
    this.mailComposeModulePluginProvider = singleton(() -> new MailComposeModulePlugin(uuid -> new ComposeServiceNetworkCommunicator(mailCommunicator(uuid), SERVICE_SCOPE)));
    this.mailPgpModulePluginProvider = singleton(() -> new MailPgpModulePlugin(preferencesProvider.get(), uuid -> new PgpDirectoryNetworkCommunicator(mailCommunicator(uuid), SERVICE_SCOPE), uuid -> new PgpServiceNetworkCommunicator(mailCommunicator(uuid), SERVICE_SCOPE)));
    this.mailDraftSyncModuleAdapterProvider = singleton(() -> new MailDraftSyncModuleAdapter(uuid -> new DraftSyncServiceNetworkCommunicator(mailCommunicator(uuid), SERVICE_SCOPE)));
    // Takes the outbox repository as a Lazy, so the outbox DAOs are not fetched when the adapter
    // is built. The notification builder's provider is unscoped, so this adapter gets a new
    // instance of its own.
    this.mailOutboxSyncModuleAdapterProvider = singleton(() -> new MailOutboxSyncModuleAdapter(contextProvider.get(), preferencesProvider.get(), lazyOf(outboxRepoProvider), mailCommunicatorProviderProvider.get(), okHttpClientProvider.get(), baseNotificationBuilderProvider.get()));
    // The one sync adapter behind every mailSyncModuleAdapter() Lazy. The inbox-ad deleter and
    // loader come as Lazies, so building the adapter does not build the ad loader or its inserter.
    this.mailSyncModuleAdapterImplProvider = singleton(() -> new MailSyncModuleAdapterImpl(preferencesProvider.get(), lazyOf(mailDatabaseProvider), folderRepositoryProvider.get(), mailCommunicatorProviderProvider.get(), okHttpClientProvider.get(), lazyOf(inboxAdDeleterProvider), lazyOf(uimInboxAdLoaderProvider)));
    this.trackAndTraceAdapterProvider = singleton(TrackAndTraceAdapter::new);
    this.trustedDialogAdapterProvider = singleton(TrustedDialogAdapter::new);
    this.feedbackDialogAdapterProvider = singleton(() -> new FeedbackDialogAdapter(trackerProvider.get()));
    this.mailListModuleAdapterImplProvider = singleton(this::newMailListModuleAdapterImpl);
    this.newsletterWebViewAdapterImplProvider = singleton(NewsletterWebViewAdapterImpl::new);
    this.lottieColorsProviderImplProvider = singleton(LottieColorsProviderImpl::new);
    this.securityVerificationModuleAdapterImplProvider = singleton(() -> new SecurityVerificationModuleAdapterImpl(uuid -> new SecurityVerificationNetworkCommunicator(mailCommunicator(uuid), okHttpClientProvider.get(), SERVICE_SCOPE)));
    this.netIdModuleAdapterImplProvider = singleton(() -> new NetIdModuleAdapterImpl(preferencesProvider.get(), mailCommunicatorProviderProvider.get(), trackerProvider.get()));
    this.trackingCrashesAdapterImplProvider = singleton(TrackingCrashesAdapterImpl::new);
    this.authenticationModuleAdapterImplProvider = singleton(AuthenticationModuleAdapterImpl::new);
    // Not wrapped in singleton or DoubleCheck, so any reuse of the initializer is up to the
    // checked-in factory. Every provider passed to create() is assigned above, which matters
    // because create() takes the field values as they stand now.
    this.gradleModuleInitializerProvider = GradleModuleInitializer_Factory.create(contextProvider, trackingModulePluginProvider, okHttpClientProvider, domainsModuleAdapterProvider, mailComposeModulePluginProvider, mailPgpModulePluginProvider, mailDraftSyncModuleAdapterProvider, mailOutboxSyncModuleAdapterProvider, mailSyncModuleAdapterImplProvider, trackAndTraceAdapterProvider, mailLoginAdapterProvider, trustedDialogAdapterProvider, preferencesProvider, feedbackDialogAdapterProvider, mailListModuleAdapterImplProvider, newsletterWebViewAdapterImplProvider, lottieColorsProviderImplProvider, securityVerificationModuleAdapterImplProvider, backgroundDispatcherProvider, netIdModuleAdapterImplProvider, trackingCrashesAdapterImplProvider, authenticationModuleAdapterImplProvider);
    // The lifecycle tracker gets a Lazy over the tracker provider, so the MailModuleTracker, with
    // its HTTP client and folder repository, is built only when the lifecycle tracker first reads
    // it.
    this.activityLifecycleTrackerProvider = singleton(() -> new ActivityLifecycleTracker(DoubleCheck.lazy(Providers.asDaggerProvider(trackerProvider))));
    this.timeProvider = singleton(TimeProvider::new);
    this.timeTrackerProvider = singleton(TimeTracker::new);
    this.connectivityManagerWrapperProvider = singleton(() -> new ConnectivityManagerWrapper(contextProvider.get()));
    this.consentStatusProvider = singleton(() -> new ConsentStatusProvider(contextProvider.get()));
    this.accountCapabilitiesProvider = singleton(() -> new AccountCapabilities(contextProvider.get()));
    this.permissionPlayoutTrackFreeHelperProvider = singleton(() -> new PermissionPlayoutTrackFreeHelper(contextProvider.get(), accountCapabilitiesProvider.get()));
    this.permissionPlayOutConfigBlockProvider = singleton(() -> new PermissionPlayOutConfigBlock(contextProvider.get()));
    this.fakePermissionPlayoutProvider = singleton(FakePermissionPlayout::new);
    // An unscoped checked-in factory holding twelve of the providers above. The dialog fragment's
    // injector and permissionPlayOutLogicViewModel() get whatever it returns on each get().
    this.permissionPlayOutHelperProvider = PermissionPlayOutHelper_Factory.create(contextProvider, featureManagerProvider, mailCommunicatorProviderProvider, permissionPlayOutConfigBlockProvider, trackerProvider, mailAppMonProxyProvider, timeProvider, connectivityManagerWrapperProvider, timeTrackerProvider, permissionPlayoutTrackFreeHelperProvider, consentStatusProvider, trackingModulePluginProvider);
    this.permissionPlayOutDialogFragmentMembersInjector = PermissionPlayOutDialogFragment_MembersInjector.create(trackerProvider, permissionPlayOutHelperProvider, timeTrackerProvider, permissionPlayOutConfigBlockProvider, accountCapabilitiesProvider, fakePermissionPlayoutProvider);
    this.trustedDialogDataStoreManagerProvider = singleton(() -> new TrustedDialogDataStoreManager(contextProvider.get(), backgroundDispatcherProvider.get()));
    this.payMailManagerProvider = singleton(PayMailManager::new);
    this.attentionMessageSharedPreferencesProvider = singleton(() -> new AttentionMessageSharedPreferences(contextProvider.get()));
    this.newsPushAccountManagerProvider = () -> new NewsPushAccountManager(preferencesProvider.get());
    // Unscoped, as is the account event handler's provider, so each handler built gets a new
    // wrapper, and the base URL is read from the string resources again each time.
    this.newsPushCommandWrapperProvider = () -> new NewsPushCommandWrapper(okHttpClientProvider.get(), application.getString(R.string.news_push_base_url));
    this.accountEventHandlerProvider = () -> new AccountEventHandler(featureManagerProvider.get(), newsPushAccountManagerProvider.get(), preferencesProvider.get(), newsPushCommandWrapperProvider.get(), trackerProvider.get());
    this.newsModuleMembersInjector = NewsModule_MembersInjector.create(attentionMessageSharedPreferencesProvider, trackerProvider, accountEventHandlerProvider);
    // Built once, around a NewsModule created right here. This line does not fill that module's
    // members; newsModuleMembersInjector does that through inject(NewsModule).
    this.moduleHostProvider = singleton(() -> new ModuleHost(contextProvider.get(), preferencesProvider.get(), new NewsModule(), backgroundDispatcherProvider.get()));
    // The three mailDatabaseProvider.get() calls return the same singleton, so both DAOs and the
    // repository's database argument belong to one database.
    this.outboxRepoProvider = singleton(() -> new OutboxRepo(mailDatabaseProvider.get().outboxDao(), mailDatabaseProvider.get().outboxAttachmentDao(), new RepresentationConverter(), mailDatabaseProvider.get()));
    // Holds the refresh-folder provider, not an operation, so every RefreshFolderOperation it
    // obtains is new. The operation store and the queue both build on this one factory.
    this.operationFactoryProvider = singleton(() -> new OperationFactory(refreshFolderOperationProvider));
    this.operationStoreProvider = singleton(() -> new OperationStore(mailDatabaseProvider.get().operationStoreDao(), operationFactoryProvider.get()));
    this.operationQueueProvider = singleton(() -> new OperationQueue(operationStoreProvider.get(), backgroundDispatcherProvider.get()));
    this.baseNotificationBuilderProvider = BaseNotificationBuilder::new;
    this.securityNotificationManagerProvider = singleton(() -> new SecurityNotificationManager(contextProvider.get()));
    this.notificationChannelManagerMembersInjector = NotificationChannelManager_MembersInjector.create(preferencesProvider, contextProvider, securityNotificationManagerProvider);
    // Unscoped. Every get() builds a new inserter with a new MailRepository,
    // InboxAdMailListInserter, InboxAdPreferences and SmartCategoriesForInboxAdProvider, and with
    // new folder, virtual-folder and sync repositories. The database, app-monitoring proxy and
    // pay-mail manager are the shared singletons.
    this.inboxAdDbInserterProvider = () -> new InboxAdDbInserter(new MailRepository(lazyOf(mailDatabaseProvider)), folderRepositoryProvider.get(), new InboxAdMailListInserter(), mailAppMonProxyProvider.get(), new InboxAdPreferences(payMailManagerProvider.get()), mailDatabaseProvider.get(), new SmartCategoriesForInboxAdProvider(contextProvider.get()), virtualFolderRepositoryProvider.get(), mailSyncRepositoryProvider.get());
    // A singleton, so the ad server URL is read from resources once and the loader keeps the one
    // inserter obtained here. Its SmartCategoriesForInboxAdProvider is a separate instance from
    // the inserter's.
    this.uimInboxAdLoaderProvider = singleton(() -> new UimInboxAdLoader(okHttpClientProvider.get(), application.getString(R.string.inbox_ad_server_url), new InboxAdResponseConverter(new AdvertisementConfigBlock(contextProvider.get())), mailDatabaseProvider.get(), inboxAdDbInserterProvider.get(), new SmartCategoriesForInboxAdProvider(contextProvider.get())));
    // A singleton that takes the loader itself rather than a Lazy, so building the deleter also
    // builds the loader and its inserter.
    this.inboxAdDeleterProvider = singleton(() -> new InboxAdDeleter(trackerProvider.get(), new MailProviderClient(contextProvider.get()), uimInboxAdLoaderProvider.get(), mailDatabaseProvider.get()));
    // The method reference turns the MailDatabase singleton into a provider of
    // InboxAdRoomDatabase, which compiles because the mail database type is assignable to it. The
    // repository gets a Lazy over it, so the database is not created when the repository is.
    this.inboxAdsRepositoryProvider = singleton(() -> new InboxAdsRepository(DoubleCheck.lazy(Providers.<InboxAdRoomDatabase>asDaggerProvider(mailDatabaseProvider::get))));
    this.mailProviderClientProvider = () -> new MailProviderClient(contextProvider.get());
    // Unscoped: each factory gets a new provider client, mail repository, virtual-folder
    // repository and FolderHelperWrapper, alongside the singleton tracker and dispatcher.
    this.mailViewActivityViewModelFactoryProvider = () -> new MailViewActivityViewModelFactory(mailProviderClientProvider.get(), new MailRepository(lazyOf(mailDatabaseProvider)), virtualFolderRepositoryProvider.get(), (MailModuleTracker) trackerProvider.get(), backgroundDispatcherProvider.get(), new FolderHelperWrapper());

    // The main-screen pass hands contactBadgeHelperProvider, assigned in the mail-list pass, to a
    // create() call, so the mail-list pass must run first. newMailListModuleAdapterImpl reads
    // navigationDrawerManagerProvider, which is set in the main-screen pass, only when the adapter
    // is first built, so no get() may come before the constructor returns.
    initializeMailList();
    initializeMainScreen();
  }

  // The mail list: its repositories and the members injectors of its screen.
  private void initializeMailList() {
    // A plain method reference with no scoping of its own, yet every get() returns the singleton
    // mail database, typed as the inbox-ad database the click executor's factory asks for.
    this.inboxAdRoomDatabaseProvider = mailDatabaseProvider::get;
    this.mailListRepositoryProvider = singleton(() -> new MailListRepository(lazyOf(mailDatabaseProvider), contextProvider.get()));
    this.contactBadgeHelperProvider = singleton(() -> new ContactBadgeHelper(new AddressWrapper(), new Contacts(contextProvider.get()), new ContactBadgeCharacterExtractor(new AddressWrapper()), contextProvider.get()));
    this.restUiControllerProvider = singleton(() -> new RestUiController(lazyOf(mailDatabaseProvider), mailSyncModuleAdapter()));
    // An unscoped checked-in factory. newMailListModuleAdapterImpl hands this provider itself to
    // the adapter, so the adapter obtains executors through it, and mailListClickExecutor() reads
    // from the same provider.
    this.mailListClickExecutorProvider = MailListClickExecutor_Factory.create(backgroundDispatcherProvider, trackerProvider, inboxAdRoomDatabaseProvider, restUiControllerProvider, virtualFolderRepositoryProvider);
    this.confirmDeletePreferencesProvider = singleton(() -> new ConfirmDeletePreferences(contextProvider.get()));
    // Four singletons are created inline here: the time formatter, the attachments-preview
    // preferences, the upsell debug preferences and the one-inbox text provider. They belong to
    // this injector alone; the ShoppingListFragment injector makes its own formatter and
    // preferences, so the two screens hold different instances. The raw (Provider) cast drops the
    // impl provider's type argument before it is passed in.
    this.mailListFragmentMembersInjector = MailListFragment_MembersInjector.create(contactBadgeHelperProvider, singleton(() -> new MailTimeFormatter(contextProvider.get())), singleton(() -> new AttachmentsPreviewMailListPreferences(contextProvider.get())), (Provider) mailListModuleAdapterImplProvider, trackerProvider, singleton(Swipe2UpsellDebugPreferences::new), confirmDeletePreferencesProvider, backgroundDispatcherProvider, singleton(() -> new OneInboxTextProvider(contextProvider.get())));
    // Most providers here are constructor references or lambdas without scoping, so every get()
    // the view-model factory makes builds a new DraftRepo, scroll decider, converter, time
    // provider, ad-loader wrapper, NotificationCanceler or TrustedImageVisibilityDefiner. The
    // repositories, contact-badge helper, outbox repo, tracker and adapter are singletons.
    this.mailListFragmentViewModelFactoryMembersInjector = MailListFragmentViewModelFactory_MembersInjector.create(contextProvider, mailListRepositoryProvider, inboxAdsRepositoryProvider, contactBadgeHelperProvider, () -> new DraftRepo(lazyOf(mailDatabaseProvider)), outboxRepoProvider, EndlessScrollDecider::new, DraftItemConverter::new, OutboxItemConverter::new, (Provider) mailListModuleAdapterImplProvider, MailListTimeProvider::new, trackerProvider, ProgrammaticInboxAdLoaderWrapper::new, () -> new NotificationCanceler(contextProvider.get()), TrustedImageVisibilityDefiner::new);
  }

  private MailListModuleAdapterImpl newMailListModuleAdapterImpl() {
    // Called by the singleton mailListModuleAdapterImplProvider, so it runs once. Besides the
    // singletons, it builds pieces for this adapter only: two new virtual-folder repositories (one
    // passed directly, one inside the OneInboxMailListRepo), the OneInboxMailListRepo itself and a
    // PCLMessageRepository. The click executor goes in as its provider and the inbox-ad deleter as
    // a Lazy, so neither is built here.
    return new MailListModuleAdapterImpl(contextProvider.get(), preferencesProvider.get(), lazyOf(mailDatabaseProvider), virtualFolderRepositoryProvider.get(), listSmartFolderOperationProvider.get(), operationQueueProvider.get(), operationFactoryProvider.get(), restUiControllerProvider.get(), mailListClickExecutorProvider,
        new OneInboxMailListRepo(virtualFolderRepositoryProvider.get(), preferencesProvider.get(), new CategoryNavigationHelper(contextProvider.get())),
        new PCLMessageRepository(contextProvider.get(), backgroundDispatcherProvider.get(), new PCLDisplayFilterValidator()),
        featureManagerProvider.get(), payMailManagerProvider.get(), (MailModuleTracker) trackerProvider.get(), okHttpClientProvider.get(), confirmDeletePreferencesProvider.get(), backgroundDispatcherProvider.get(),
        navigationDrawerManagerProvider.get(), lazyOf(inboxAdDeleterProvider));
  }

  // The main screen: the mail tab's view model, its drawer and the orders list's injector.
  private void initializeMainScreen() {
    // A singleton, so MainFragment injections, the mail-list adapter and navigationDrawerManager()
    // all receive this one manager.
    this.navigationDrawerManagerProvider = singleton(() -> new NavigationDrawerManager(preferencesProvider.get(), lazyOf(mailDatabaseProvider), backgroundDispatcherProvider.get()));
    // Unscoped: each get() makes a new MainFragmentViewModel around the singleton mail-list
    // adapter. MainFragmentViewModelFactory receives this provider, not a view model.
    this.mainFragmentViewModelProvider = () -> new MainFragmentViewModel(preferencesProvider.get(), lazyOf(mailDatabaseProvider), virtualFolderRepositoryProvider.get(), mailListModuleAdapterImplProvider.get(), backgroundDispatcherProvider.get());
    // The tracker is cast on each get(). The PCL message provider and the mail refresher are
    // unscoped lambdas, each building a new PCLMessageRepository or MailRefresherProvider; the
    // refresher holds the unscoped refresh-folder provider. The formatter and preferences
    // singletons created here are distinct from those in the mail-list injector.
    this.shoppingListFragmentMembersInjector = ShoppingListFragment_MembersInjector.create(() -> (MailModuleTracker) trackerProvider.get(), contactBadgeHelperProvider,
        () -> new MailPclMessageProvider(new PCLMessageRepository(contextProvider.get(), backgroundDispatcherProvider.get(), new PCLDisplayFilterValidator())),
        OrderConverter::new, featureManagerProvider, singleton(() -> new MailTimeFormatter(contextProvider.get())),
        () -> new MailRefresherProvider(refreshFolderOperationProvider, backgroundDispatcherProvider.get()),
        singleton(() -> new AttachmentsPreviewMailListPreferences(contextProvider.get())), preferencesProvider);
  }

  // The smart-folder syncs by smart-folder name, one per smart-folder type.
  private Map<String, BaseVirtualFolderSync> virtualFolderSyncs() {
    // Keys are the type names from FolderTypes.FOLDER_TYPE_TO_NAME, in that map's iteration order,
    // which the LinkedHashMap keeps. If two types shared a name, the later type's sync would
    // replace the earlier one. An empty type map gives an empty map of syncs.
    Map<String, BaseVirtualFolderSync> syncs = new LinkedHashMap<>();
    for (Map.Entry<Integer, String> type : FolderTypes.FOLDER_TYPE_TO_NAME.entrySet()) {
      // Each sync gets its integer folder type, a new VirtualFolderRepository from the unscoped
      // provider, and the shared OkHttp client. For an entry mapping type t to name n, the map
      // gains n mapped to a sync built for type t.
      syncs.put(type.getValue(), new BaseVirtualFolderSync(type.getKey(), virtualFolderRepositoryProvider.get(), okHttpClientProvider.get()));
    }
    return syncs;
  }

  // The module communicators of an account: each module's adapter asks for them and keeps them.
  private MailCommunicator mailCommunicator(String accountUuid) {
    // Runs when a module's lambda is called, not when the component is built. Each call does a
    // fresh mailCommunicatorProviderProvider.get() and passes the account UUID through unchanged.
    return mailCommunicatorProviderProvider.get().getMailCommunicator(accountUuid);
  }

  private Lazy<MailSyncModuleAdapter> mailSyncModuleAdapter() {
    // Each call wraps a new DoubleCheck Lazy, but every one of them leads to the one
    // MailSyncModuleAdapterImpl singleton, typed as the MailSyncModuleAdapter interface. The impl
    // is not built until one of these Lazies is first read.
    return DoubleCheck.lazy(Providers.<MailSyncModuleAdapter>asDaggerProvider(mailSyncModuleAdapterImplProvider::get));
  }

  private static <T> Lazy<T> lazyOf(Provider<T> provider) {
    // A new Lazy per call: its first get() asks the provider once and keeps the result. Over an
    // unscoped provider each Lazy caches its own object, while over a singleton every Lazy sees
    // the same one.
    return DoubleCheck.lazy(Providers.asDaggerProvider(provider));
  }

  // Scoping as Dagger does it: the first get() builds the object, every later one returns it.
  private static <T> Provider<T> singleton(dagger.internal.Provider<T> factory) {
    // Takes a dagger.internal.Provider so lambdas and constructor references fit. DoubleCheck
    // synchronizes the first build, so concurrent first calls still produce one object. Each
    // singleton(...) call is its own scope, so two calls around equal lambdas give two different
    // objects.
    return DoubleCheck.provider(factory);
  }

  @Override
  public Application getApplication() {
    return application;
  }

  @Override
  public Preferences getPreferences() {
    return preferencesProvider.get();
  }

  @Override
  public PayMailManager getPayMailManager() {
    return payMailManagerProvider.get();
  }

  @Override
  public GradleModuleInitializer gradleModuleInitializer() {
    // Not scoped here, so each call returns whatever GradleModuleInitializer_Factory produces on
    // get(). The singletons behind the providers it holds stay shared across calls.
    return gradleModuleInitializerProvider.get();
  }

  @Override
  public ActivityLifecycleTracker activityLifecycleTracker() {
    return activityLifecycleTrackerProvider.get();
  }

  @Override
  public Tracker tracker() {
    return trackerProvider.get();
  }

  @Override
  public OkHttpClient okHttpClient() {
    return okHttpClientProvider.get();
  }

  @Override
  public CoroutineDispatcher backgroundDispatcher() {
    return backgroundDispatcherProvider.get();
  }

  @Override
  public TimeTracker timeTracker() {
    return timeTrackerProvider.get();
  }

  @Override
  public PermissionPlayOutLogicViewModel permissionPlayOutLogicViewModel() {
    // Built anew on each call from the singletons above, plus a PermissionPlayOutHelper drawn from
    // its unscoped factory.
    return new PermissionPlayOutLogicViewModel(preferencesProvider.get(), trackerProvider.get(), permissionPlayOutHelperProvider.get(), connectivityManagerWrapperProvider.get(), timeTrackerProvider.get(), mailAppMonProxyProvider.get(), featureManagerProvider.get(), crashManagerProvider.get(), fakePermissionPlayoutProvider.get(), backgroundDispatcherProvider.get());
  }

  @Override
  public void inject(PermissionPlayOutDialogFragment fragment) {
    // The fragment's fields come from the six providers given to this injector in initialize().
    permissionPlayOutDialogFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public MailDatabase mailDatabase() {
    return mailDatabaseProvider.get();
  }

  @Override
  public MailSyncRepository mailSyncRepository() {
    // A new MailSyncRepository per call, each with its own Lazy over the singleton database.
    return mailSyncRepositoryProvider.get();
  }

  @Override
  public FolderRepository folderRepository() {
    return folderRepositoryProvider.get();
  }

  @Override
  public VirtualFolderRepository virtualFolderRepository() {
    return virtualFolderRepositoryProvider.get();
  }

  @Override
  public ListSmartFolderOperation listSmartFolderOperation() {
    return listSmartFolderOperationProvider.get();
  }

  @Override
  public GetSmartFolderMessageIdsCommand getSmartFolderMessageIdsCommand() {
    return getSmartFolderMessageIdsCommandProvider.get();
  }

  @Override
  public SyncChangeSetCalculator syncChangeSetCalculator() {
    return syncChangeSetCalculatorProvider.get();
  }

  @Override
  public RestMessageHeaderPersister restMessageHeaderPersister() {
    return restMessageHeaderPersisterProvider.get();
  }

  @Override
  public RefreshFolderOperation refreshFolderOperation() {
    // Each call returns a new operation with new repositories, because its provider is unscoped.
    return refreshFolderOperationProvider.get();
  }

  @Override
  public VirtualFolderCountHelper virtualFolderCountHelper() {
    return virtualFolderCountHelperProvider.get();
  }

  @Override
  public void inject(AndroidAccountUpdateHandlerCommand command) {
    // Fields are set directly rather than through a MembersInjector. The account remover is new
    // per injection, the preferences and crash manager are singletons, and the cast requires the
    // Application to be a MailApplication.
    command.preferences = preferencesProvider.get();
    command.context = (MailApplication) application;
    command.accountRemover = accountRemoverProvider.get();
    command.crashManager = crashManagerProvider.get();
  }

  @Override
  public AppSettingsModule appSettingsModule() {
    // A new settings module per call. The trusted-dialog store is passed as a Lazy, so it is built
    // only when the module first reads it, and it is then shared because its provider is a
    // singleton.
    return new AppSettingsModule(preferencesProvider.get(), DoubleCheck.lazy(Providers.asDaggerProvider(trustedDialogDataStoreManagerProvider)), backgroundDispatcherProvider.get());
  }

  @Override
  public ModuleHost moduleHost() {
    return moduleHostProvider.get();
  }

  @Override
  public void inject(NewsModule newsModule) {
    newsModuleMembersInjector.injectMembers(newsModule);
  }

  @Override
  public Context getApplicationContext() {
    // Returns the Application object itself, the same object contextProvider gives out, not the
    // result of its getApplicationContext().
    return application;
  }

  @Override
  public OutboxRepo outboxRepo() {
    return outboxRepoProvider.get();
  }

  @Override
  public OperationFactory operationFactory() {
    return operationFactoryProvider.get();
  }

  @Override
  public OperationStore operationStore() {
    return operationStoreProvider.get();
  }

  @Override
  public OperationQueue operationQueue() {
    return operationQueueProvider.get();
  }

  @Override
  public BaseNotificationBuilder baseNotificationBuilder() {
    // Unscoped: a new BaseNotificationBuilder per call, separate from the one the outbox sync
    // adapter holds.
    return baseNotificationBuilderProvider.get();
  }

  @Override
  public void inject(NotificationChannelManager notificationChannelManager) {
    notificationChannelManagerMembersInjector.injectMembers(notificationChannelManager);
  }

  @Override
  public InboxAdsRepository inboxAdsRepository() {
    return inboxAdsRepositoryProvider.get();
  }

  @Override
  public InboxAdDeleter inboxAdDeleter() {
    return inboxAdDeleterProvider.get();
  }

  @Override
  public MailProviderClient mailProviderClient() {
    return mailProviderClientProvider.get();
  }

  @Override
  public MailViewActivityViewModelFactory mailViewActivityViewModelFactory() {
    return mailViewActivityViewModelFactoryProvider.get();
  }

  @Override
  public void inject(MailListFragment fragment) {
    mailListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MailListFragmentViewModelFactory factory) {
    mailListFragmentViewModelFactoryMembersInjector.injectMembers(factory);
  }

  @Override
  public MailListClickExecutor mailListClickExecutor() {
    return mailListClickExecutorProvider.get();
  }

  @Override
  public void inject(MainFragment fragment) {
    // Filled directly instead of through a MembersInjector. The folder repository is a new
    // instance per injection, while the drawer manager, adapter, tracker, preferences and feature
    // manager are singletons.
    fragment.navigationDrawerManager = navigationDrawerManagerProvider.get();
    fragment.folderRepository = folderRepositoryProvider.get();
    fragment.mailListModuleAdapterImpl = mailListModuleAdapterImplProvider.get();
    fragment.tracker = (MailModuleTracker) trackerProvider.get();
    fragment.preferences = preferencesProvider.get();
    // The factory holds the unscoped view-model provider rather than a view model, and is itself
    // new per injection, as is the MailIntentResolver below.
    fragment.mainFragmentViewModelFactory = new MainFragmentViewModelFactory(mainFragmentViewModelProvider);
    fragment.featureManager = featureManagerProvider.get();
    fragment.mailIntentResolver = new MailIntentResolver();
  }

  @Override
  public void inject(ShoppingListFragment fragment) {
    shoppingListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public NavigationDrawerManager navigationDrawerManager() {
    return navigationDrawerManagerProvider.get();
  }

  @Override
  public MailListRepository mailListRepository() {
    return mailListRepositoryProvider.get();
  }
}
