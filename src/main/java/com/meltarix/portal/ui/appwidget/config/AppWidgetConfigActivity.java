/*
 * Runs the widget's configuration in two steps on one screen. First comes an account list, skipped
 * when only one account is available. Then AppWidgetFolderConfigFragment reads the chosen account
 * back through getSelectedAccountId and reports the folder through onFolderSelected.
 * selectedAccountId is the state the two steps share: -1 means no account has been picked, and it
 * survives recreation through the saved state. Only onFolderSelected writes the widget's settings
 * through MailAppWidgetProvider.configure and sets RESULT_OK.
 */
package com.meltarix.portal.ui.appwidget.config;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.appwidget.MailAppWidgetProvider;

import de.web.mobile.android.mail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Configures a new mail widget, as the launcher starts it for the widget's id: the user picks the
 * account (when there are several) and then the folder the widget shows. Leaving before that
 * cancels the widget.
 */
public class AppWidgetConfigActivity extends AppCompatActivity
        implements AppWidgetFolderConfigFragment.OnFolderSelectedListener, AppWidgetFolderConfigFragment.AppConfigActivityInterface {

    private static final String STATE_ACCOUNT_ID = "account_id";

    private int appWidgetId;
    private long selectedAccountId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so any exit before a folder is chosen, including the early finish below,
        // reports cancellation and the widget is not placed.
        setResult(RESULT_CANCELED);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        List<Account> accounts = new ArrayList<>(ComponentProvider.getApplicationComponent().getPreferences().getAvailableAccounts());
        // Without a widget id there is nothing to configure, and without accounts no folder can be
        // picked.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || accounts.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.app_widget_config_activity);
        setTitle(R.string.app_widget_config_title);
        // A restored account skips the account list, so a rotation keeps the user on the folder
        // step.
        if (savedInstanceState != null) {
            selectedAccountId = savedInstanceState.getLong(STATE_ACCOUNT_ID, -1L);
        }
        // A single account needs no choice and goes straight to its folders.
        if (selectedAccountId == -1L && accounts.size() == 1) {
            selectedAccountId = accounts.get(0).getId();
        }
        if (selectedAccountId == -1L) {
            showAccounts(accounts);
        } else {
            showFolders();
        }
    }

    private void showAccounts(List<Account> accounts) {
        List<String> loginNames = new ArrayList<>();
        for (Account account : accounts) {
            loginNames.add(account.getLoginName());
        }
        ListView accountList = findViewById(R.id.app_widget_account_list);
        accountList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, loginNames));
        // position indexes the same list the names were built from, so it maps back to the tapped
        // account.
        accountList.setOnItemClickListener((parent, view, position, id) -> {
            selectedAccountId = accounts.get(position).getId();
            showFolders();
        });
        accountList.setVisibility(View.VISIBLE);
    }

    private void showFolders() {
        findViewById(R.id.app_widget_account_list).setVisibility(View.GONE);
        // After recreation the fragment manager has already restored the fragment under its tag,
        // so it is not added a second time.
        if (getSupportFragmentManager().findFragmentByTag(AppWidgetFolderConfigFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.app_widget_config_container, AppWidgetFolderConfigFragment.newInstance(), AppWidgetFolderConfigFragment.TAG)
                    .commit();
        }
    }

    @Override
    public long getSelectedAccountId() {
        return selectedAccountId;
    }

    @Override
    public void onFolderSelected(String remoteFolderUid, int folderType) {
        MailAppWidgetProvider.configure(this, appWidgetId, selectedAccountId, remoteFolderUid, folderType);
        // The result carries the widget id, which is what the app-widget host expects back from a
        // configuration activity.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen account so onCreate can skip the account list after recreation.
        outState.putLong(STATE_ACCOUNT_ID, selectedAccountId);
    }
}
