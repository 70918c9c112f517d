/*
 * Fills the three @Inject fields of NewsModule from Dagger providers. This happens either through
 * injectMembers on an existing instance or through the static inject methods, each of which
 * assigns a single field.
 */
package com.meltarix.portal.news;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.modules.AttentionMessageSharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsModule_MembersInjector implements MembersInjector<NewsModule> {
    private final Provider<AttentionMessageSharedPreferences> attentionMessageSharedPreferencesProvider;

    private final Provider<Tracker> trackerProvider;

    private final Provider<AccountEventHandler> accountEventHandlerProvider;

    /**
     * Only stores the providers; none of them is called until injectMembers runs.
     */
    public NewsModule_MembersInjector(Provider<AttentionMessageSharedPreferences> attentionMessageSharedPreferencesProvider, Provider<Tracker> trackerProvider, Provider<AccountEventHandler> accountEventHandlerProvider) {
        this.attentionMessageSharedPreferencesProvider = attentionMessageSharedPreferencesProvider;
        this.trackerProvider = trackerProvider;
        this.accountEventHandlerProvider = accountEventHandlerProvider;
    }

    public static MembersInjector<NewsModule> create(Provider<AttentionMessageSharedPreferences> attentionMessageSharedPreferencesProvider, Provider<Tracker> trackerProvider, Provider<AccountEventHandler> accountEventHandlerProvider) {
        return new NewsModule_MembersInjector(attentionMessageSharedPreferencesProvider, trackerProvider, accountEventHandlerProvider);
    }

    /**
     * Calls get() on each provider at every injection and assigns the fields in declaration order.
     * The fields are written directly, so they must stay non-private in NewsModule.
     */
    @Override public void injectMembers(NewsModule instance) {
        injectAttentionMessageSharedPreferences(instance, attentionMessageSharedPreferencesProvider.get());
        injectTracker(instance, trackerProvider.get());
        injectAccountEventHandler(instance, accountEventHandlerProvider.get());
    }

    public static void injectAttentionMessageSharedPreferences(NewsModule instance,
            AttentionMessageSharedPreferences attentionMessageSharedPreferences) {
        instance.attentionMessageSharedPreferences = attentionMessageSharedPreferences;
    }

    public static void injectTracker(NewsModule instance, Tracker tracker) {
        instance.tracker = tracker;
    }

    /**
     * Takes Object and casts, so passing anything other than an AccountEventHandler fails here
     * with a ClassCastException at injection time.
     */
    public static void injectAccountEventHandler(NewsModule instance, Object accountEventHandler) {
        instance.accountEventHandler = ((AccountEventHandler) accountEventHandler);
    }
}
