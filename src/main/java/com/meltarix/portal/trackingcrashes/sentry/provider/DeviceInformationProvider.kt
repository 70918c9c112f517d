/*
 * Reads the device fields of the "device" crash-report context from Build constants and the
 * current resource configuration. Nothing is cached, so the orientation is the one at the moment
 * of the report.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider

import android.content.Context
import android.content.res.Configuration
import android.os.Build

/**
 * The device's maker, model, CPU architecture and orientation, and whether it is an emulator.
 */
class DeviceInformationProvider(private val context: Context) {

    /**
     * "family" is the model's first word, so "Pixel 7" gives "Pixel". "arch" is the first, most
     * preferred, supported ABI.
     */
    fun information(): Map<String, Any?> = mapOf(
        "manufacturer" to Build.MANUFACTURER,
        "brand" to Build.BRAND,
        "model" to Build.MODEL,
        "family" to Build.MODEL?.split(" ")?.firstOrNull(),
        "model_id" to Build.ID,
        "arch" to Build.SUPPORTED_ABIS.firstOrNull(),
        "orientation" to when (context.resources.configuration.orientation) {
            // Orientations other than landscape and portrait give null, which the event helper
            // later drops.
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            else -> null
        },
        "simulator" to (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")),
    )
}
