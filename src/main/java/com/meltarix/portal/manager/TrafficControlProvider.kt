package com.meltarix.portal.manager

import android.content.Context

/**
 * Keeps until when the server asked the app to send no requests (traffic control), and reads the
 * debug settings' traffic-control choices from the "TrafficControlPreferences" prefs.
 */
class TrafficControlProvider(context: Context) {

    private val prefs = context.getSharedPreferences("TrafficControlPreferences", Context.MODE_PRIVATE)

    @Volatile
    var pausedUntilMillis: Long = 0L

    /** 0: as the remote configuration says, 1: always on, 2: always off (the debug spinner's items). */
    val mode: Int
        get() = prefs.getInt("TrafficControlSelectedMode", 0)

    /** The value requests carry in the X-UI-App-Test header; empty for none. */
    val testHeader: String
        get() = prefs.getString("PREF_TRAFFIC_CONTROL_X_UI_APP_TEST_HEADER", "") ?: ""
}
