/*
 * Fills the injectable fields of a PermissionPlayOutDialogFragment with six dependencies: Tracker,
 * PermissionPlayOutHelper, TimeTracker, PermissionPlayOutConfigBlock, AccountCapabilities and
 * FakePermissionPlayout. The constructor or create keeps one provider per field. injectMembers
 * resolves each provider and passes the value to the matching static inject method, which writes
 * it straight into the fragment's field. The fragment already exists when this happens, so until
 * injectMembers runs its fields hold whatever the fragment itself assigned.
 */
package com.meltarix.portal.ui.permissionPlayOut;

import com.meltarix.portal.account.AccountCapabilities;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock;
import com.meltarix.portal.util.TimeTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionPlayOutDialogFragment_MembersInjector implements MembersInjector<PermissionPlayOutDialogFragment> {
  /**
   * One provider per fragment field; a provider is not called until injectMembers runs.
   */
  private final Provider<Tracker> trackerProvider;

  private final Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider;

  private final Provider<TimeTracker> timeTrackerProvider;

  private final Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider;

  private final Provider<AccountCapabilities> accountCapabilitiesProvider;

  private final Provider<FakePermissionPlayout> fakePermissionPlayoutProvider;

  public PermissionPlayOutDialogFragment_MembersInjector(Provider<Tracker> trackerProvider,
      Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider,
      Provider<TimeTracker> timeTrackerProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<AccountCapabilities> accountCapabilitiesProvider,
      Provider<FakePermissionPlayout> fakePermissionPlayoutProvider) {
    this.trackerProvider = trackerProvider;
    this.permissionPlayOutHelperProvider = permissionPlayOutHelperProvider;
    this.timeTrackerProvider = timeTrackerProvider;
    this.permissionPlayOutConfigBlockProvider = permissionPlayOutConfigBlockProvider;
    this.accountCapabilitiesProvider = accountCapabilitiesProvider;
    this.fakePermissionPlayoutProvider = fakePermissionPlayoutProvider;
  }

  /**
   * Returns the injector typed as MembersInjector, so callers depend only on injectMembers and not
   * on this concrete class.
   */
  public static MembersInjector<PermissionPlayOutDialogFragment> create(
      Provider<Tracker> trackerProvider, Provider<PermissionPlayOutHelper> permissionPlayOutHelperProvider,
      Provider<TimeTracker> timeTrackerProvider,
      Provider<PermissionPlayOutConfigBlock> permissionPlayOutConfigBlockProvider,
      Provider<AccountCapabilities> accountCapabilitiesProvider,
      Provider<FakePermissionPlayout> fakePermissionPlayoutProvider) {
    return new PermissionPlayOutDialogFragment_MembersInjector(trackerProvider, permissionPlayOutHelperProvider, timeTrackerProvider, permissionPlayOutConfigBlockProvider, accountCapabilitiesProvider, fakePermissionPlayoutProvider);
  }

  @Override
  public void injectMembers(PermissionPlayOutDialogFragment instance) {
    // Resolves and assigns in a fixed order, with one provider call per field on each invocation.
    // Calling it twice on the same fragment asks every provider again and overwrites the earlier
    // values.
    injectTracker(instance, trackerProvider.get());
    injectPermissionPlayOutHelper(instance, permissionPlayOutHelperProvider.get());
    injectTimeTracker(instance, timeTrackerProvider.get());
    injectPermissionPlayOutConfigBlock(instance, permissionPlayOutConfigBlockProvider.get());
    injectAccountCapabilities(instance, accountCapabilitiesProvider.get());
    injectFakePermissionPlayout(instance, fakePermissionPlayoutProvider.get());
  }

  /**
   * Assigns the field directly, so the fragment's tracker field must be visible from this package.
   * A null instance throws NullPointerException, and a null tracker is stored as given.
   */
  public static void injectTracker(PermissionPlayOutDialogFragment instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  /**
   * Each static inject method can be called on its own to set a single field without touching the
   * others.
   */
  public static void injectPermissionPlayOutHelper(PermissionPlayOutDialogFragment instance,
      PermissionPlayOutHelper permissionPlayOutHelper) {
    instance.permissionPlayOutHelper = permissionPlayOutHelper;
  }

  public static void injectTimeTracker(PermissionPlayOutDialogFragment instance,
      TimeTracker timeTracker) {
    instance.timeTracker = timeTracker;
  }

  public static void injectPermissionPlayOutConfigBlock(PermissionPlayOutDialogFragment instance,
      PermissionPlayOutConfigBlock permissionPlayOutConfigBlock) {
    instance.permissionPlayOutConfigBlock = permissionPlayOutConfigBlock;
  }

  public static void injectAccountCapabilities(PermissionPlayOutDialogFragment instance,
      AccountCapabilities accountCapabilities) {
    instance.accountCapabilities = accountCapabilities;
  }

  /**
   * Last field set by injectMembers; any code that needs all six fields filled should run only
   * after this assignment.
   */
  public static void injectFakePermissionPlayout(PermissionPlayOutDialogFragment instance,
      FakePermissionPlayout fakePermissionPlayout) {
    instance.fakePermissionPlayout = fakePermissionPlayout;
  }
}
