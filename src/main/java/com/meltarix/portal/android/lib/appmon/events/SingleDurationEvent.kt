package com.meltarix.portal.android.lib.appmon.events

/**
 * One measured duration in ms.
 */
class SingleDurationEvent(name: String, durationMs: Long) : AppMonEvent(name) {

    override val values: Map<String, Any> = mapOf("duration" to durationMs)
}
