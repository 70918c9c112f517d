/*
 * Prepares NotificationCompat builders for one account's mail notifications. buildBaseNotification
 * either copies the account's legacy ring, vibration and LED settings through
 * configureNotificationBuilder and initBuilder, or takes a plain builder on the account's channel.
 * It then adds icon, color, priority, category and the unread count. Below Android O,
 * configureNotificationBuilder also checks the quiet-time window and leaves sound, vibration and
 * lights off while it is active.
 */
package com.meltarix.portal.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;

import androidx.core.app.NotificationCompat;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.injection.ComponentProvider;

import dagger.Reusable;

import de.web.mobile.android.mail.R;

import timber.log.Timber;

@Reusable
public class BaseNotificationBuilder {

    @SuppressLint("ResourceType")
    public NotificationCompat.Builder buildBaseNotification(Context context, Account account, int numberOfUnreadMsgs, boolean shouldUseLegacyNotificationSettings) {

        NotificationCompat.Builder builder;
        final NotificationSetting notificationSetting = account.getNotificationSetting();

        // The flag decides where alert settings come from. With legacy settings they are written
        // into the builder; otherwise the builder only names the account's channel, and the
        // channel supplies sound, vibration and lights.
        if (shouldUseLegacyNotificationSettings) {
            // Each legacy feature passes null when switched off: no ringtone if ringing is off, no
            // pattern if vibration is off, no LED color if LED is off. The LED color resource is
            // resolved to an int through the context only when it is needed.
            builder = configureNotificationBuilder(notificationSetting.shouldRing() ? notificationSetting.getRingtone() : null,
                    notificationSetting.shouldVibrate() ? notificationSetting.getVibration() : null,
                    notificationSetting.isLed() ? context.getColor(notificationSetting.getLedColor()) : null,
                    true,
                    account.getNotificationChannelId(),
                    context);
        } else {
            // use "default" NotificationChannel
            builder = getDefaultBuilder(account.getNotificationChannelId());
        }

        builder.setSmallIcon(R.drawable.ic_notification_single);

        builder.setColor(context.getColor(R.color.primary_color));
        Timber.d("your getColor value:%s", context.getColor(R.color.primary_color));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setCategory(NotificationCompat.CATEGORY_EMAIL);

        // The count is set only for more than one unread message; for 0 or 1 the builder keeps its
        // default number.
        if (numberOfUnreadMsgs > 1) {
            builder.setNumber(numberOfUnreadMsgs);
        }

        return builder;
    }

    /**
     * Quiet time is only evaluated below Android O; on O and later isQuietTimeActive stays false
     * here.
     */
    public NotificationCompat.Builder configureNotificationBuilder(String ringtone,
                                                        long[] vibrationPattern,
                                                        Integer ledColor,
                                                        boolean ringAndVibrate,
                                                        String channelId,
                                                        Context context) {

        boolean isQuietTimeActive = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // A new QuietTimeManager is built on each call from the default shared preferences and
            // the application component's preferences, so changed quiet-time settings apply to the
            // next notification.
            final QuietTimeManager quietTimeManager = new QuietTimeManager(preferences, ComponentProvider.getApplicationComponent().getPreferences());

            Time curTime = new Time();
            curTime.setToNow();

            QuietTime quietTime = new QuietTime(quietTimeManager.getQuietTimeStarts(), quietTimeManager.getQuietTimeEnds());

            // Both conditions are needed: the enabled flag alone does not mute unless the current
            // time also falls inside the start-end window.
            isQuietTimeActive = quietTimeManager.getQuietTimeEnabled() && quietTime.isActive(curTime);
        }

        return initBuilder(ringtone, vibrationPattern, ledColor, ringAndVibrate, channelId, isQuietTimeActive);
    }

    NotificationCompat.Builder initBuilder(String ringtone,
                                           long[] vibrationPattern,
                                           Integer ledColor,
                                           boolean ringAndVibrate,
                                           String channelId,
                                           boolean isQuietTimeActive
    ) {

        NotificationCompat.Builder builder = getDefaultBuilder(channelId);

        // During quiet time the builder returns before any sound, vibration or lights are set, so
        // the notification is still built but silent.
        if (isQuietTimeActive) {
            return builder;
        }

        if (ringAndVibrate) {

            // An empty or null ringtone leaves the sound unset instead of parsing an empty Uri.
            if (!TextUtils.isEmpty(ringtone)) {
                final Uri ringtoneUri = Uri.parse(ringtone);
                builder.setSound(ringtoneUri);
            }

            // With ringAndVibrate set, a missing pattern becomes a one-element pattern holding
            // only a zero delay, so a vibration value is always set explicitly.
            builder.setVibrate(vibrationPattern != null ? vibrationPattern : new long[]{0L});
        }

        if (ledColor != null) {
            // The LED blinks in the given color, 500 ms on and 2000 ms off.
            builder.setLights(ledColor, 500, 2000);
        }

        return builder;
    }

    NotificationCompat.Builder getDefaultBuilder(String channelId) {
        // Uses the application context from the component rather than the caller's context, so the
        // builder keeps no reference to an activity.
        return new NotificationCompat.Builder(
                ComponentProvider.getApplicationComponent().getApplicationContext(), channelId);
    }

    public int generateNotificationId(Account account, int notificationId) {
        // Offsets the id by 10000 per account number; for example, account 3 with id 5 gives
        // 30005. Ids of different accounts stay apart only while notificationId is below 10000.
        return notificationId + (account.getAccountNumber() * 10000);
    }
}
