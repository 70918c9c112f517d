package com.meltarix.portal.notifications;

import android.content.SharedPreferences;

import com.meltarix.portal.account.Preferences;

/**
 * Reads the quiet time (no sound, vibration or light for mail notifications) from the app's
 * settings; start and end are "HH:mm".
 */
public class QuietTimeManager {

    private final SharedPreferences sharedPreferences;

    public QuietTimeManager(SharedPreferences sharedPreferences, Preferences preferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public boolean getQuietTimeEnabled() {
        return sharedPreferences.getBoolean("quiet_time_enabled", false);
    }

    public String getQuietTimeStarts() {
        return sharedPreferences.getString("quiet_time_starts", "21:00");
    }

    public String getQuietTimeEnds() {
        return sharedPreferences.getString("quiet_time_ends", "07:00");
    }
}
