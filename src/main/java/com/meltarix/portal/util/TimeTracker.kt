package com.meltarix.portal.util

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/**
 * Named stopwatches, shared app-wide: one place starts a span under a key, another reads or ends
 * it. A key that was never started, or was already ended, measures nothing and gives
 * [NOT_MEASURED].
 */
class TimeTracker {

    private val starts = ConcurrentHashMap<String, Long>()

    fun trackStart(key: String) {
        starts[key] = SystemClock.elapsedRealtime()
    }

    /** Ends the span of [key] and returns its length in ms. */
    fun trackEnd(key: String): Long = starts.remove(key)?.let { SystemClock.elapsedRealtime() - it } ?: NOT_MEASURED

    /** The length in ms of the span of [key] so far; the span keeps running. */
    fun trackIntermediate(key: String): Long = starts[key]?.let { SystemClock.elapsedRealtime() - it } ?: NOT_MEASURED

    companion object {
        const val NOT_MEASURED = -1L
    }
}
