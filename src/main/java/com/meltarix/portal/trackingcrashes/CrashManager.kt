package com.meltarix.portal.trackingcrashes

import io.sentry.Sentry
import io.sentry.event.Breadcrumb
import io.sentry.event.BreadcrumbBuilder

/**
 * The app's crash reporting (Sentry).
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
}
