package com.meltarix.portal.manager

import android.content.Context
import java.util.concurrent.TimeUnit

/**
 * The consent layer's (PPP) block of the remote configuration, as stored in the
 * "permission_play_out_config" prefs under the names of the properties below; what is not stored
 * has its default. Times are in ms.
 */
class PermissionPlayOutConfigBlock(context: Context) {

    private val prefs = context.getSharedPreferences("permission_play_out_config", Context.MODE_PRIVATE)

    /** The least time between two checks of an account. */
    val checkInterval: Long
        get() = prefs.getLong("checkInterval", TimeUnit.DAYS.toMillis(1))

    /** The least time between two layers shown for an account. */
    val showInterval: Long
        get() = prefs.getLong("showInterval", TimeUnit.DAYS.toMillis(3))

    /** How long the layer's access token stays valid. */
    val tokenExpiryThreshold: Long
        get() = prefs.getLong("tokenExpiryThreshold", TimeUnit.MINUTES.toMillis(10))

    val mode: PermissionPlayOutMode
        get() = PermissionPlayOutMode.valueOf(prefs.getString("mode", null) ?: PermissionPlayOutMode.ALL.name)

    /** A layer the debug settings force instead of the server's answer. */
    val overriddenForcedLayer: String
        get() = prefs.getString("overriddenForcedLayer", "") ?: ""

    /** How long the layer is shown before its close button appears. */
    val closeActionTimer: Long
        get() = prefs.getLong("closeActionTimer", TimeUnit.SECONDS.toMillis(3))

    val maxTimeForAccessTokenCreation: Long
        get() = prefs.getLong("maxTimeForAccessTokenCreation", TimeUnit.SECONDS.toMillis(5))

    /** How long the layer may take to show after it was opened. */
    val maxTimeForPPPShowCallback: Long
        get() = prefs.getLong("maxTimeForPPPShowCallback", TimeUnit.SECONDS.toMillis(10))

    /** Debug setting: every check is due, whatever the times and settings. */
    fun isDebugTimeoutBypassActive(): Boolean = prefs.getBoolean("debugTimeoutBypass", false)

    /** Whether Back closes the layer. */
    fun isBackButtonAllowed(): Boolean = prefs.getBoolean("backButtonAllowed", false)
}
