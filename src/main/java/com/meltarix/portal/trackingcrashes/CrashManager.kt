package com.meltarix.portal.trackingcrashes

import io.sentry.Sentry
import io.sentry.event.Breadcrumb
import io.sentry.event.BreadcrumbBuilder
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.interfaces.ExceptionInterface
import timber.log.Timber

/**
 * The app's crash reporting (Sentry), through the client the Application initialized.
 */
class CrashManager {

    /** Records [breadcrumb]; the next crash report carries it. */
    fun addBreadcrumb(breadcrumb: GenericBreadcrumb) {
        Sentry.getContext().recordBreadcrumb(
            BreadcrumbBuilder()
                .setMessage(breadcrumb.message)
                .setType(Breadcrumb.Type.valueOf(breadcrumb.type.name))
                .setData(mapOf("reason" to breadcrumb.reason))
                .build(),
        )
    }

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
