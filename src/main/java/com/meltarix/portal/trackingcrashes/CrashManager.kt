package com.meltarix.portal.trackingcrashes

import io.sentry.Sentry
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.interfaces.ExceptionInterface
import timber.log.Timber

/**
 * Reports crashes to Sentry through the client the Application initialized.
 */
class CrashManager {

    /**
     * Reports an exception the app caught and handled: a warning with [message] and the exception
     * with its causes.
     */
    fun submitHandledCrash(throwable: Throwable, message: String) {
        Timber.w(throwable, "Handled crash: %s", message)
        Sentry.capture(
            EventBuilder()
                .withMessage(message)
                .withLevel(Event.Level.WARNING)
                .withSentryInterface(ExceptionInterface(throwable))
        )
    }
}
