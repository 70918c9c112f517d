package com.meltarix.portal.manager

/**
 * Keeps until when the server asked the app to send no requests (traffic control).
 */
class TrafficControlProvider {

    @Volatile
    var pausedUntilMillis: Long = 0L
}
