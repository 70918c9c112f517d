package com.meltarix.portal.util

/**
 * The wall clock, behind a class so that time-based rules can be run against another clock.
 */
open class TimeProvider {

    open fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
