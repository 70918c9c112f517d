/*
 * Receives account lifecycle callbacks from the host. Only an added account triggers any work;
 * deletion, token refresh and selection are just logged. For an added account, breaking-news push
 * is enabled only when a feature toggle is on and the account is the one already stored as the
 * news push account. Registration errors are logged and swallowed, so the host's callback always
 * returns normally.
 */
package com.meltarix.portal.news;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.news.preferences.NewsPreferenceManager;
import com.meltarix.portal.news.preferences.NewsPushAccountManager;
import com.meltarix.portal.news.push.SubscriptionType;
import com.meltarix.portal.tracking.MailTrackerSections;

import timber.log.Timber;

public class AccountEventHandler implements  AccountEvents {

    private final FeatureManager featureManager;

    private final NewsPushAccountManager newsPushAccountManager;

    private final Preferences preferences;

    private final Tracker trackerHelper;

    private final NewsPushCommandWrapper newsPushCommandWrapper;

    public AccountEventHandler(FeatureManager featureManager, NewsPushAccountManager newsPushAccountManager,
                               Preferences preferences, NewsPushCommandWrapper newsPushCommandWrapper, Tracker trackerHelper) {
        this.featureManager = featureManager;
        this.newsPushAccountManager = newsPushAccountManager;
        this.preferences = preferences;
        this.newsPushCommandWrapper = newsPushCommandWrapper;
        this.trackerHelper = trackerHelper;
    }

    @Override
    public void onAccountDeleted(HostAccount hostAccount) {
        Timber.w("Called onAccountDeleted - deleted account is %s", hostAccount.toString());
    }

    @Override
    public void onAccountAdded(HostAccount hostAccount) {
        Timber.w("Called onAccountAdded - added account is %s", hostAccount.toString());
        subscribeToBreakingNewsPush(hostAccount);
    }

    /**
     * Subscribe to breaking news push in case of a new Account been added
     */
    private void subscribeToBreakingNewsPush(final HostAccount hostAccount) {

        // With the toggle off, adding an account has no effect beyond the log line.
        if (featureManager.isFeatureEnabled(FeatureEnum.BREAKING_NEWS_ALWAYS_SUBSCRIBED)) {
            final NewsPreferenceManager preferenceManager = new NewsPreferenceManager();

            // Looks the host account up by its UUID in local preferences, and a null result skips
            // all further work.
            final Account account = preferences.getAccount(hostAccount.getUuid());
            if (account != null){
                // Reads the news push account id saved in the news preferences, which is the only
                // account eligible for auto-subscription.
                final long magazinePushAccountId = newsPushAccountManager.getNewsPushAccountId(preferenceManager);
                Timber.d("Check for news push capability of %s and find existing magazinePushAccountId %s", account, magazinePushAccountId);


                // Only an exact id match subscribes. For example, a stored id of 7 registers
                // account 7, while a new account with id 8 is left alone.
                if (magazinePushAccountId == account.getId()) {
                    Timber.d("New account is matching for news push -> start registering");
                    try {
                        // Tracking runs before registration, so the auto-enable event is recorded
                        // even when the registration below throws.
                        trackerHelper.callTracker(account.getId(), MailTrackerSections.NEWS_PUSH_ON_AUTO);
                        newsPushCommandWrapper.registerForNewsPush(account, SubscriptionType.NEWS_BADGE);
                    } catch (CommandException e) {
                        // A CommandException is logged and not rethrown, so the account-added flow
                        // goes on even though the subscription failed.
                        Timber.e(e, "Error while registering for news push");
                    }
                }
            }
        }


    }

    @Override
    public void onTokenRefreshed(HostAccount hostAccount) {
        Timber.w("Called onTokenRefreshed - refreshed account is %s", hostAccount.toString());
    }

    @Override
    public void onAccountSelected(HostAccount hostAccount) {
        // This callback checks for a null account, so a selection without an account skips the log
        // line.
        if (hostAccount != null) {
            Timber.w("Called onAccountSelected - refreshed account is %s", hostAccount.toString());
        }
    }
}
