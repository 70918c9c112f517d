/*
 * Creates, checks and removes Android O+ notification channels: a mail channel inside a group for
 * each account, a security channel per account through SecurityNotificationManager, one
 * breaking-news channel and one quiet miscellaneous channel.
 * cleanWrongNotificationChannelsAndGroupsIfNecessary runs at most once, guarded by a flag in its
 * own shared preferences file. It deletes channels and groups whose id is an account UUID and
 * returns their settings keyed by that UUID. initAllNotificationChannels takes that map and copies
 * the old settings into the recreated mail channels, so the cleanup must be called first.
 */
package com.meltarix.portal.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;
import com.meltarix.portal.android.mail.tracking.TrackerSection;
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager;
import com.meltarix.portal.injection.ComponentProvider;

import dagger.Reusable;

import de.web.mobile.android.mail.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

@Reusable
public class NotificationChannelManager {
    public static final String MISC_NOTIFICATION_CHANNEL_ID = "misc_channel";
    public static final String NEWS_NOTIFICATION_CHANNEL_ID = "breaking_news_channel";

    /**
     * Key of the migration flag inside the NOTIFICATION_CHANNELS_FIXED_PREFERENCES file; once it
     * is true, the cleanup method skips all deletion.
     */
    public static final String CHANNELS_RECREATED = "FIXED";
    /**
     * Name of the separate shared preferences file that holds only the migration flag.
     */
    public static final String NOTIFICATION_CHANNELS_FIXED_PREFERENCES = "NOTIFICATION_CHANNELS_FIXED";

    public static final HostTrackerSection MISSING_NOTIFICATION_TRACKING_SECTION = new TrackerSection("event.mailnotification.missing_permission");

    @Inject
    Preferences preferences;

    @Inject
    Context context;

    @Inject
    SecurityNotificationManager securityNotificationManager;

    /**
     * Resolved once in the constructor from the injected context.
     */
    private final NotificationManager notificationManager;

    public NotificationChannelManager() {
        // Injection must run first, because the next line reads the injected context and would
        // otherwise throw a NullPointerException.
        ComponentProvider.getApplicationComponent().inject(this);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Sets up a single account with no migrated settings, so its mail channel gets defaults from
     * the account's NotificationSetting. The shared news and misc channels are registered again as
     * well, which updates them by id rather than adding copies.
     */
    public void initNotificationChannel(Account account) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createMailNotificationChannel(account, null);
            createBreakingNewsNotificationChannel();
            securityNotificationManager.createSecurityNotificationChannel(account.getUuid());
            createDefaultNotificationChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createDefaultNotificationChannel() {
        final NotificationChannel defaultNotificationChannel = new NotificationChannel(
                MISC_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );

        defaultNotificationChannel.setDescription(context.getString(R.string.default_notification_channel_description));
        // Built at default importance but lowered to minimum before registration, with vibration,
        // lights and badge all off, so these notifications stay unobtrusive.
        defaultNotificationChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
        defaultNotificationChannel.enableVibration(false);
        defaultNotificationChannel.enableLights(false);
        defaultNotificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(defaultNotificationChannel);
    }

    /**
     * Expects the map returned by the cleanup method. Accounts with no entry or a null entry get
     * default settings, and an empty map gives every account defaults.
     */
    public void initAllNotificationChannels(Map<String, NotificationChannel> currentNotificationSettingsMap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Timber.v("initAllNotificationChannels");
            for (Account account : preferences.getAccounts()) {
                createMailNotificationChannel(account, currentNotificationSettingsMap.get(account.getUuid()));
                securityNotificationManager.createSecurityNotificationChannel(account.getUuid());
            }
            createBreakingNewsNotificationChannel();
            createDefaultNotificationChannel();
        }
    }

    /**
     * Creates or updates the notification channel for breaking news of the news module
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createBreakingNewsNotificationChannel() {
        NotificationChannel breakingNewsChannel = new NotificationChannel(
                NEWS_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.breaking_news_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );

        breakingNewsChannel.setDescription(context.getString(R.string.breaking_news_notification_channel_descrption));
        // Raised from default to high importance before registration, with vibration, lights and
        // badge on. If a channel with this id already exists, the system keeps the user's
        // importance, vibration and light choices and mainly updates name and description.
        breakingNewsChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        breakingNewsChannel.enableVibration(true);
        breakingNewsChannel.enableLights(true);
        breakingNewsChannel.setShowBadge(true);

        notificationManager.createNotificationChannel(breakingNewsChannel);
    }

    /**
     *  Create the mail notification channel and its group for the given account
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createMailNotificationChannel(Account account, NotificationChannel oldNotificationChannel) {
        Timber.d("createMailNotificationChannel %s with old settings %s", account, oldNotificationChannel);
        final NotificationSetting notificationSetting = account.getNotificationSetting();
        // The group id comes from the account, and its visible name is the login name, so each
        // account's channels appear under its login.
        final NotificationChannelGroup group = new NotificationChannelGroup(
                account.getNotificationChannelGroupId(),
                account.getLoginName()
        );

        // The channel id is the account's notification channel id, the same one
        // BaseNotificationBuilder passes to its builders, so both must stay in sync.
        NotificationChannel accountChannel = new NotificationChannel(
                account.getNotificationChannelId(),
                context.getString(R.string.mail_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );

        accountChannel.setDescription(context.getString(R.string.mail_notification_channel_description));
        accountChannel.setGroup(group.getId());

        // Migration branch: every user-adjustable setting of the deleted channel, including
        // importance and Do Not Disturb bypass, is copied so the user's choices survive the
        // recreation.
        if (oldNotificationChannel != null) {
            accountChannel.setSound(oldNotificationChannel.getSound(), oldNotificationChannel.getAudioAttributes());
            accountChannel.enableLights(oldNotificationChannel.shouldShowLights());
            accountChannel.setLightColor(oldNotificationChannel.getLightColor());
            accountChannel.setVibrationPattern(oldNotificationChannel.getVibrationPattern());
            accountChannel.enableVibration(oldNotificationChannel.shouldVibrate());
            accountChannel.setShowBadge(oldNotificationChannel.canShowBadge());
            accountChannel.setBypassDnd(oldNotificationChannel.canBypassDnd());
            accountChannel.setImportance(oldNotificationChannel.getImportance());
        } else {
            // Default branch: sound uses notification-usage audio attributes, lights are always
            // enabled in the account's LED color, and vibration follows the account's vibrate flag
            // and pattern.
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            accountChannel.setSound(Uri.parse(notificationSetting.getRingtone()), audioAttributes);
            accountChannel.setGroup(group.getId());
            accountChannel.enableLights(true);
            accountChannel.setLightColor(context.getColor(notificationSetting.getLedColor()));
            accountChannel.setVibrationPattern(notificationSetting.getVibration());
            accountChannel.enableVibration(notificationSetting.shouldVibrate());
        }

        // The group is registered before the channel that names it, so the channel lands in an
        // existing group.
        notificationManager.createNotificationChannelGroup(group);
        notificationManager.createNotificationChannel(accountChannel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public boolean isNotificationChannelEnabled(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            // A missing channel and one set to no importance both count as disabled. An empty or
            // null id returns false without asking the system.
            return notificationChannel != null && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private boolean isNotificationChannelGroupEnabled(String notificationChannelGroupId) {
        if (!TextUtils.isEmpty(notificationChannelGroupId)) {
            NotificationChannelGroup notificationChannelGroup = notificationManager.getNotificationChannelGroup(notificationChannelGroupId);
            return notificationChannelGroup != null && !notificationChannelGroup.isBlocked();
        } else {
            return false;
        }
    }

    /**
     * Below Android Q a group is never reported blocked. From Q on, an empty id, a missing group
     * or a blocked group all count as blocked; for example, an empty id makes
     * isNotificationChannelGroupEnabled return false, so this returns true.
     */
    public boolean isNotificationChannelGroupBlocked(String notificationChannelGroupId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return !isNotificationChannelGroupEnabled(notificationChannelGroupId);
        }

        return false;
    }

    /**
     * Does nothing below Android O, where channels do not exist.
     */
    public void removeNotificationChannel(String notificationChannelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(notificationChannelId);
        }
    }

    public void removeNotificationChannelGroup(String notificationGroupId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannelGroup(notificationGroupId);
        }
    }

    /**
     * Below O, or once the flag is stored, returns an empty map without touching any channel.
     */
    public Map<String, NotificationChannel> cleanWrongNotificationChannelsAndGroupsIfNecessary() {
        Map<String, NotificationChannel> currentNotificationSettingsMap = new HashMap<>();
        // Ensures that all channels are recreated once
        Timber.d("cleanWrongNotificationChannelsAndGroupsIfNecessary");
        SharedPreferences prefs = context.getSharedPreferences(NOTIFICATION_CHANNELS_FIXED_PREFERENCES, Context.MODE_PRIVATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !prefs.getBoolean(CHANNELS_RECREATED, false)) {
            Timber.w("Re-creation of channels necessary! - Deleting old channels");

            // The old channels and groups used the account UUID as their id. Each account's
            // current channel is read before deletion; the stored value is null when no such
            // channel exists, and that account later falls back to defaults.
            for (Account account : preferences.getAccounts()) {
                Timber.w("Delete old/wrong channel and group for %s", account);
                // get current notificationChannel to migrate current settings
                currentNotificationSettingsMap.put(account.getUuid(),notificationManager.getNotificationChannel(account.getUuid()));
                // Deleting channel and group by UUID removes the old ids; the replacement channels
                // are created afterwards by initAllNotificationChannels.
                notificationManager.deleteNotificationChannel(account.getUuid());
                notificationManager.deleteNotificationChannelGroup(account.getUuid());
            }
            // Written with apply, which saves asynchronously, and only after the loop has
            // finished, so an exception inside the loop leaves the flag unset and the migration
            // runs again next time.
            prefs.edit().putBoolean(CHANNELS_RECREATED, true).apply();
        }
        return currentNotificationSettingsMap;
    }
}
