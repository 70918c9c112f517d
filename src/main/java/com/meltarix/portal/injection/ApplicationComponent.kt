/*
 * Lists what the app-wide object graph hands out, in two forms: accessor properties and functions
 * that return a ready object, and inject functions that take an object created elsewhere, such as
 * a fragment, a command, a module or a view-model factory, and return nothing. Callers reach the
 * one instance through ComponentProvider, whose lateinit field must be set before the first read,
 * or that read throws. Nothing here fixes whether an accessor returns a shared or a fresh object;
 * that is left to the implementing class.
 */
package com.meltarix.portal.injection

import android.app.Application
import android.content.Context
import com.meltarix.portal.GradleModuleInitializer
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.inboxad.InboxAdDeleter
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.mailsync.data.MailSyncRepository
import com.meltarix.portal.android.mail.mailsync.network.GetSmartFolderMessageIdsCommand
import com.meltarix.portal.android.mail.mailsync.operation.ListSmartFolderOperation
import com.meltarix.portal.android.mail.mailsync.operation.RestMessageHeaderPersister
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import com.meltarix.portal.android.mail.operationqueue.OperationQueue
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStore
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.core.restmail.sync.SyncChangeSetCalculator
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperation
import com.meltarix.portal.receiver.AndroidAccountUpdateHandlerCommand
import com.meltarix.portal.debug.AppSettingsModule
import com.meltarix.portal.manager.PayMailManager
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModelFactory
import com.meltarix.portal.ui.maillist.viewmodel.MailListClickExecutor
import com.meltarix.portal.modules.ModuleHost
import com.meltarix.portal.news.NewsModule
import com.meltarix.portal.notifications.BaseNotificationBuilder
import com.meltarix.portal.notifications.NotificationChannelManager
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.tracking.ActivityLifecycleTracker
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutLogicViewModel
import com.meltarix.portal.util.TimeTracker
import com.meltarix.portal.ui.maildetails.MailViewActivityViewModelFactory
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.OkHttpClient

/**
 * The app-wide object graph. [AppApplicationComponent] implements it.
 */
interface ApplicationComponent {

    /**
     * Exposed as a property, so Kotlin callers read it without parentheses and Java callers go
     * through getApplication(); the plain Context form is a separate property, applicationContext.
     */
    val application: Application

    val preferences: Preferences

    val payMailManager: PayMailManager

    fun gradleModuleInitializer(): GradleModuleInitializer

    fun activityLifecycleTracker(): ActivityLifecycleTracker

    fun tracker(): Tracker

    fun okHttpClient(): OkHttpClient

    fun timeTracker(): TimeTracker

    fun permissionPlayOutLogicViewModel(): PermissionPlayOutLogicViewModel

    /**
     * Takes the dialog fragment rather than returning it, because Android creates fragments
     * itself; PermissionPlayOutLogicViewModel just above is the part of that screen the graph
     * returns directly.
     */
    fun inject(fragment: PermissionPlayOutDialogFragment)

    /**
     * Typed as the base CoroutineDispatcher, so callers can pass it to launch or withContext
     * without depending on which pool stands behind it.
     */
    fun backgroundDispatcher(): CoroutineDispatcher

    fun mailDatabase(): MailDatabase

    fun mailSyncRepository(): MailSyncRepository

    fun folderRepository(): FolderRepository

    fun virtualFolderRepository(): VirtualFolderRepository

    fun listSmartFolderOperation(): ListSmartFolderOperation

    fun getSmartFolderMessageIdsCommand(): GetSmartFolderMessageIdsCommand

    fun syncChangeSetCalculator(): SyncChangeSetCalculator

    fun restMessageHeaderPersister(): RestMessageHeaderPersister

    fun refreshFolderOperation(): RefreshFolderOperation

    fun virtualFolderCountHelper(): VirtualFolderCountHelper

    fun inject(command: AndroidAccountUpdateHandlerCommand)

    /** A new app-settings panel for the debug drawer. */
    fun appSettingsModule(): AppSettingsModule

    /** The plugged-in modules (News), started by the app. */
    fun moduleHost(): ModuleHost

    fun inject(newsModule: NewsModule)

    /**
     * Typed as Context, unlike application above, for callers that need only a Context; both are
     * read-only vals.
     */
    val applicationContext: Context

    fun outboxRepo(): OutboxRepo

    fun operationFactory(): OperationFactory

    fun operationStore(): OperationStore

    /** Runs queued operations; the app restores the stored ones at start. */
    fun operationQueue(): OperationQueue

    fun baseNotificationBuilder(): BaseNotificationBuilder

    /**
     * NotificationChannelManager is handed in by instance, while baseNotificationBuilder() just
     * above is returned ready; the two are reached in different ways.
     */
    fun inject(notificationChannelManager: NotificationChannelManager)

    fun inboxAdsRepository(): InboxAdsRepository

    fun inboxAdDeleter(): InboxAdDeleter

    fun mailProviderClient(): MailProviderClient

    fun mailViewActivityViewModelFactory(): MailViewActivityViewModelFactory

    fun inject(fragment: MailListFragment)

    /**
     * This view-model factory is handed in by instance, unlike mailViewActivityViewModelFactory()
     * above, which the graph returns ready to use.
     */
    fun inject(factory: MailListFragmentViewModelFactory)

    fun mailListClickExecutor(): MailListClickExecutor

    fun inject(fragment: MainFragment)

    fun inject(fragment: ShoppingListFragment)

    fun navigationDrawerManager(): NavigationDrawerManager

    fun mailListRepository(): MailListRepository
}
