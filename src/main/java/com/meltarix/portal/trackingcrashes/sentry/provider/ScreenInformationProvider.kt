package com.meltarix.portal.trackingcrashes.sentry.provider

import android.content.Context

/**
 * The screen's resolution (long side x short side, in pixels), density and dpi.
 */
class ScreenInformationProvider(private val context: Context) {

    fun information(): Map<String, Any?> {
        val metrics = context.resources.displayMetrics
        val longSide = maxOf(metrics.widthPixels, metrics.heightPixels)
        val shortSide = minOf(metrics.widthPixels, metrics.heightPixels)
        return mapOf(
            "screen_resolution" to "${longSide}x$shortSide",
            "screen_density" to metrics.density,
            "screen_dpi" to metrics.densityDpi,
        )
    }
}
