package com.meltarix.portal.notifications;

import android.text.format.Time;

/**
 * A daily span of time given as "HH:mm" start and end; it may run past midnight.
 */
public class QuietTime {

    private final int start;
    private final int end;

    public QuietTime(String start, String end) {
        this.start = minutes(start);
        this.end = minutes(end);
    }

    public boolean isActive(Time now) {
        int minute = now.hour * 60 + now.minute;
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
