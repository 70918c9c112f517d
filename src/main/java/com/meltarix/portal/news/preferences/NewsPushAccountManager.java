package com.meltarix.portal.news.preferences;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;

import java.util.List;

/**
 * Picks the account that gets news push.
 */
public class NewsPushAccountManager {

    private final Preferences preferences;

    public NewsPushAccountManager(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * @return the stored news push account while it exists, else the first account;
     * {@link NewsPreferenceManager#NO_ACCOUNT} without accounts
     */
    public long getNewsPushAccountId(NewsPreferenceManager newsPreferenceManager) {
        long storedAccountId = newsPreferenceManager.getNewsPushAccountId();
        if (storedAccountId != NewsPreferenceManager.NO_ACCOUNT && preferences.getAccount(storedAccountId) != null) {
            return storedAccountId;
        }
        List<Account> accounts = preferences.getAccounts();
        return accounts.isEmpty() ? NewsPreferenceManager.NO_ACCOUNT : accounts.get(0).getId();
    }
}
