package com.meltarix.portal.trackingcrashes.sentry.provider

import android.app.ActivityManager
import android.content.Context

/**
 * The device's total and free memory in bytes, and whether the system counts it as low.
 */
class MemoryInformationProvider(private val context: Context) {

    fun information(): Map<String, Any?> {
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return mapOf(
            "memory_size" to memoryInfo.totalMem,
            "free_memory" to memoryInfo.availMem,
            "low_memory" to memoryInfo.lowMemory,
        )
    }
}
