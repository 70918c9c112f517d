package com.meltarix.portal.notifications;

import android.provider.Settings;

import de.web.mobile.android.mail.R;

/**
 * How an account's mail notifications alert: sound, vibration and LED. The LED colour is a colour
 * resource id.
 */
public class NotificationSetting {

    private boolean ring = true;
    private String ringtone = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    private boolean vibrate = true;
    private long[] vibration = {0L, 300L, 200L, 300L};
    private boolean led = true;
    private int ledColor = R.color.notification_led_default;

    public boolean shouldRing() {
        return ring;
    }

    public String getRingtone() {
        return ringtone;
    }

    public boolean shouldVibrate() {
        return vibrate;
    }

    public long[] getVibration() {
        return vibration;
    }

    public boolean isLed() {
        return led;
    }

    public int getLedColor() {
        return ledColor;
    }
}
