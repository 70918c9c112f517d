/*
 * Draws each mail home-screen widget from three SharedPreferences entries keyed by its widget id.
 * configure writes these entries and onDeleted removes them. configure and onUpdate both hand the
 * drawing to update on the application's background dispatcher, because update reads the account
 * and the folder row from the database. A widget with no folder entry is not drawn.
 */
package com.meltarix.portal.ui.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.room.entities.FolderEntity;
import com.meltarix.portal.injection.ApplicationComponent;
import com.meltarix.portal.injection.ComponentProvider;

import de.web.mobile.android.mail.R;

import kotlinx.coroutines.ExecutorsKt;

/**
 * The mail widget: the name and unread count of the folder chosen in its configuration; a tap
 * opens the app. The folder is read from the mail database off the main thread.
 */
public class MailAppWidgetProvider extends AppWidgetProvider {

    private static final String PREFERENCES = "mail_app_widgets";

    /** Keeps the folder the widget shows and draws the widget. */
    public static void configure(Context context, int appWidgetId, long accountId, String remoteFolderUid, int folderType) {
        // The keys embed the widget id, so widget 42 stores "42.account", "42.folder" and
        // "42.type". apply writes to disk later, but update below already sees the new values in
        // memory.
        preferences(context).edit()
                .putLong(appWidgetId + ".account", accountId)
                .putString(appWidgetId + ".folder", remoteFolderUid)
                .putInt(appWidgetId + ".type", folderType)
                .apply();
        // The application context is captured so the background task does not keep the calling
        // context alive.
        Context appContext = context.getApplicationContext();
        background().execute(() -> update(appContext, AppWidgetManager.getInstance(appContext), appWidgetId));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Kept alive until the folders are read; null when called outside a broadcast.
        PendingResult result = goAsync();
        // One task draws all ids of the broadcast. The finally block finishes the pending result
        // even if one update throws.
        background().execute(() -> {
            try {
                for (int appWidgetId : appWidgetIds) {
                    update(context, appWidgetManager, appWidgetId);
                }
            } finally {
                if (result != null) {
                    result.finish();
                }
            }
        });
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // One editor removes the three keys of every deleted widget and applies them once.
        SharedPreferences.Editor editor = preferences(context).edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove(appWidgetId + ".account").remove(appWidgetId + ".folder").remove(appWidgetId + ".type");
        }
        editor.apply();
    }

    private static void update(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences preferences = preferences(context);
        String remoteFolderUid = preferences.getString(appWidgetId + ".folder", null);
        // This makes a widget that is placed but not yet configured stay as its layout shows it.
        if (remoteFolderUid == null) {
            // Not configured yet.
            return;
        }
        ApplicationComponent component = ComponentProvider.getApplicationComponent();
        // If the account key is missing or the account is gone, account is null, no folder is
        // looked up and the widget shows the missing-folder text.
        Account account = component.getPreferences().getAccount(preferences.getLong(appWidgetId + ".account", -1L));
        FolderEntity folder = account == null ? null
                : component.mailDatabase().folderDao().getByAccountAndRemoteUid(account.getUuid(), remoteFolderUid);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_mail);
        views.setTextViewText(R.id.app_widget_folder_name, folder != null ? folder.getName() : context.getString(R.string.app_widget_folder_missing));
        // Without a folder the count is blank instead of 0.
        views.setTextViewText(R.id.app_widget_unread_count, folder != null ? String.valueOf(folder.getUnreadCount()) : "");
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The widget id is the request code, so each widget keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, and FLAG_IMMUTABLE stops the
        // receiver from filling in the intent.
        views.setOnClickPendingIntent(R.id.app_widget_root,
                PendingIntent.getActivity(context, appWidgetId, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static java.util.concurrent.Executor background() {
        // Exposes the component's coroutine background dispatcher as a plain Executor for the Java
        // lambdas above.
        return ExecutorsKt.asExecutor(ComponentProvider.getApplicationComponent().backgroundDispatcher());
    }
}
