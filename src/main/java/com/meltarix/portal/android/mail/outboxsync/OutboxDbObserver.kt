package com.meltarix.portal.android.mail.outboxsync

/**
 * Told on the main thread when the outbox changed, or once when watching it failed.
 */
interface OutboxDbObserver {
    fun onUpdate()
    fun onError()
}
