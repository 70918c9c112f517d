/*
 * Plugs the news feature into the host as a ModuleApi. The host calls onCreate first, which
 * injects the attention-message preferences, tracker and account-event handler and creates the
 * push handler; it then queries the getters for push, settings, fragments, intents and attention
 * messages. Attention messages come either from a debug generator or from NewsPreferenceManager.
 * Displaying one is tracked and clears the stored breaking-news message.
 */
package com.meltarix.portal.news;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents;
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments;
import com.meltarix.portal.android.lib.moduleintegrator.module.IAPConfig;
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver;
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback;
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.Push;
import com.meltarix.portal.android.lib.moduleintegrator.module.Settings;
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature;
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.modules.AttentionMessageSharedPreferences;
import com.meltarix.portal.news.preferences.NewsPreferenceActivity;
import com.meltarix.portal.news.preferences.NewsPreferenceManager;
import com.meltarix.portal.news.push.NewsPushHandler;
import com.meltarix.portal.tracking.MailTrackerSections;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

public class NewsModule implements ModuleApi {

    /**
     * Only feeds the ids of debug attention messages built in getAttentionMessage.
     */
    private Random random = new Random();

    @Inject
    AttentionMessageSharedPreferences attentionMessageSharedPreferences;

    @Inject
    Tracker tracker;

    @Inject
    AccountEventHandler accountEventHandler;

    @Nullable private NewsPushHandler newsPushHandler;
    /**
     * Created at construction rather than injected, so it exists even before onCreate runs. It
     * both supplies breaking-news attention messages and clears them after display.
     */
    NewsPreferenceManager newsPreferenceManager = new NewsPreferenceManager();

    @Override
    public void onCreate(Context context, HostApi hostApi, boolean canStart) {
        // Injection has to come first, because the injected fields stay null until this line and
        // getAttentionMessage, getAccountEventsHandler and onAttentionMessageDisplayed read them.
        ComponentProvider.getApplicationComponent().inject(this);

        newsPushHandler = new NewsPushHandler();
    }

    @Override public void onHostActivityCreated(AppCompatActivity activity) {}

    @Override public void onPinLockingConfigured(Boolean enabled) {}

    /**
     * Returns false for every context, independent of any state set up in onCreate.
     */
    @Override
    public boolean shouldModuleBeEnabled(Context context) {
        return false;
    }

    @Override
    public boolean isPushSupported() {
        return true;
    }

    @Override
    public Push getPush() {
        // Null until onCreate has run, even though isPushSupported already reports true before
        // that.
        return newsPushHandler;
    }

    @Override
    public Settings getSettings() {
        // Each call returns a new lambda that builds an explicit Intent for NewsPreferenceActivity
        // from the caller's context.
        return (context) -> new Intent(context, NewsPreferenceActivity.class);
    }

    @Override
    @Nullable public Fragments getFragments() {
        return NewsModuleFragmentsProvider.getFragments();
    }

    @Override
    public AccountEvents getAccountEventsHandler() {
        // Returns the injected handler, so this is null if called before onCreate.
        return accountEventHandler;
    }

    @Override
    public IntentResolver getIntentResolver() {
        // A new resolver is created on every call; nothing is cached.
        return new NewsIntentResolver();
    }

    @Override
    public Map<ModuleFeature, ModuleFeatureApi> getModuleFeatures() {
        return Collections.emptyMap();
    }

    @Override
    @Nullable
    public IAPConfig getIAPConfig() {
        return null;
    }

    @Override
    public AttentionMessage getAttentionMessage(HostAccount hostAccount) {
        // The debug flag is read on every call, so switching it takes effect on the next query
        // without recreating the module.
        if (attentionMessageSharedPreferences.getDebugNewsBadgeMode()) {
            // Debug branch: builds a low-priority news-tab message with a fresh random id in
            // 0..9999 and a timestamp 20 seconds ahead. For example, now = 1,000,000 ms gives
            // 1,020,000 ms.
            return new AttentionMessage(AttentionMessage.Priority.LOW, AttentionMessage.Type.NEWS_TAB,
                    random.nextInt(10000), new Date().getTime() + TimeUnit.SECONDS.toMillis(20));
        } else {
            return newsPreferenceManager.getBreakingNewsAttentionMessage();
        }
    }

    @Override
    public List<LoginWizardStep> getLoginWizardSteps(HostAccount hostAccount, LoginWizardHostCallback loginWizardHostCallback) {
        return Collections.emptyList();
    }

    @Override
    public void onAttentionMessageDisplayed(int id) {
        Timber.v("Magazine/News Module acknowledges onAttentionMessageDisplayed for id %d", id);
        // The event is account-independent, so the displayed id only appears in the log line
        // above.
        tracker.callAccountIndependentTracker(MailTrackerSections.NEWS_ATTENTION_MESSAGE_DISPLAYED);
        // Runs after tracking, so a display is counted even if clearing fails. The debug branch
        // never reads the manager and is unaffected.
        newsPreferenceManager.clearBreakingNewsAttentionMessage();
    }
}
