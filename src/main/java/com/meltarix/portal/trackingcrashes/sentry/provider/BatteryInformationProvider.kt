package com.meltarix.portal.trackingcrashes.sentry.provider

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Battery level in percent and whether the device is charging, from the sticky battery broadcast;
 * both unknown (null) without one.
 */
class BatteryInformationProvider(private val context: Context) {

    fun information(): Map<String, Any?> {
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        val plugged = battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        return mapOf(
            "battery_level" to if (level >= 0 && scale > 0) level * 100f / scale else null,
            "charging" to if (battery == null) null else plugged > 0,
        )
    }
}
