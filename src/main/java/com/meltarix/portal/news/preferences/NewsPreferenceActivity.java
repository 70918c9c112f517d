/*
 * Shows which account gets news push.
 */
package com.meltarix.portal.news.preferences;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.injection.ComponentProvider;

import de.web.mobile.android.mail.R;

/**
 * The news settings: which account gets breaking news push.
 */
public class NewsPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_preferences);
        setTitle(R.string.news_settings_title);

        Preferences preferences = ComponentProvider.getApplicationComponent().getPreferences();
        // Takes the stored news push account while it still exists, and otherwise the first
        // account. If no account is found, the text shows the news_push_account_none string
        // instead of a login name.
        Account account = preferences.getAccount(new NewsPushAccountManager(preferences).getNewsPushAccountId(new NewsPreferenceManager()));
        ((TextView) findViewById(R.id.newsPushAccountTextView)).setText(account != null
                ? getString(R.string.news_push_account, account.getLoginName())
                : getString(R.string.news_push_account_none));
    }
}
