/*
 * Sets the three dependencies of a NotificationChannelManager that are fields rather than
 * constructor parameters. Dagger hands a built instance to injectMembers, which takes one value
 * from each Provider and writes it through the matching static setter. The providers are stored at
 * construction, but get() is only called during an injection, so the bindings behind each Provider
 * decide whether repeated injections share objects. The static setters can also be called on their
 * own to set a single field.
 */
package com.meltarix.portal.notifications;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationChannelManager_MembersInjector implements MembersInjector<NotificationChannelManager> {
    private final Provider<Preferences> preferencesProvider;

    private final Provider<Context> contextProvider;

    private final Provider<SecurityNotificationManager> securityNotificationManagerProvider;

    public NotificationChannelManager_MembersInjector(Provider<Preferences> preferencesProvider, Provider<Context> contextProvider, Provider<SecurityNotificationManager> securityNotificationManagerProvider) {
        this.preferencesProvider = preferencesProvider;
        this.contextProvider = contextProvider;
        this.securityNotificationManagerProvider = securityNotificationManagerProvider;
    }

    public static MembersInjector<NotificationChannelManager> create(Provider<Preferences> preferencesProvider, Provider<Context> contextProvider, Provider<SecurityNotificationManager> securityNotificationManagerProvider) {
        return new NotificationChannelManager_MembersInjector(preferencesProvider, contextProvider, securityNotificationManagerProvider);
    }

    /**
     * The fields are written in a fixed order: preferences, then context, then the security
     * notification manager. If a Provider throws, the fields after it stay unset.
     */
    @Override public void injectMembers(NotificationChannelManager instance) {
        injectPreferences(instance, preferencesProvider.get());
        injectContext(instance, contextProvider.get());
        injectSecurityNotificationManager(instance, securityNotificationManagerProvider.get());
    }

    public static void injectPreferences(NotificationChannelManager instance, Preferences preferences) {
        instance.preferences = preferences;
    }

    public static void injectContext(NotificationChannelManager instance, Context context) {
        instance.context = context;
    }

    public static void injectSecurityNotificationManager(NotificationChannelManager instance, SecurityNotificationManager securityNotificationManager) {
        instance.securityNotificationManager = securityNotificationManager;
    }
}
