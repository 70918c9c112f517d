/*
 * Builds MailListClickExecutor instances from five providers: a background CoroutineDispatcher, a
 * Tracker, an InboxAdRoomDatabase, a RestUiController and a VirtualFolderRepository. The
 * constructor or create stores the providers without calling them. get then resolves each one and
 * hands the values to newInstance, which calls the executor's constructor with the arguments in
 * the same order.
 */
package com.meltarix.portal.ui.maillist.viewmodel;

import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase;
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository;
import com.meltarix.portal.android.mail.tracking.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MailListClickExecutor_Factory implements Factory<MailListClickExecutor> {
  /**
   * Each provider is kept unresolved and is only asked for a value when get runs, so creating the
   * factory builds none of the executor's dependencies.
   */
  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider;

  private final Provider<RestUiController> restUiControllerProvider;

  private final Provider<VirtualFolderRepository> virtualFolderRepositoryProvider;

  public MailListClickExecutor_Factory(
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<Tracker> trackerProvider,
      Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<VirtualFolderRepository> virtualFolderRepositoryProvider) {
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
    this.trackerProvider = trackerProvider;
    this.inboxAdRoomDatabaseProvider = inboxAdRoomDatabaseProvider;
    this.restUiControllerProvider = restUiControllerProvider;
    this.virtualFolderRepositoryProvider = virtualFolderRepositoryProvider;
  }

  @Override
  public MailListClickExecutor get() {
    // Calls every provider on each invocation, left to right in parameter order, and returns a new
    // executor each time. Whether the dependencies themselves are shared between executors depends
    // on how each provider was bound, not on this method.
    return newInstance(backgroundDispatcherProvider.get(), trackerProvider.get(), inboxAdRoomDatabaseProvider.get(), restUiControllerProvider.get(), virtualFolderRepositoryProvider.get());
  }

  /**
   * Has the same effect as calling the constructor with these five providers.
   */
  public static MailListClickExecutor_Factory create(
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<Tracker> trackerProvider,
      Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<VirtualFolderRepository> virtualFolderRepositoryProvider) {
    return new MailListClickExecutor_Factory(backgroundDispatcherProvider, trackerProvider, inboxAdRoomDatabaseProvider, restUiControllerProvider, virtualFolderRepositoryProvider);
  }

  /**
   * Takes already resolved dependencies, so a caller that holds the objects can build an executor
   * without any providers. The argument order must match the executor's constructor.
   */
  public static MailListClickExecutor newInstance(CoroutineDispatcher backgroundDispatcher,
      Tracker tracker, InboxAdRoomDatabase inboxAdRoomDatabase, RestUiController restUiController,
      VirtualFolderRepository virtualFolderRepository) {
    return new MailListClickExecutor(backgroundDispatcher, tracker, inboxAdRoomDatabase, restUiController, virtualFolderRepository);
  }
}
