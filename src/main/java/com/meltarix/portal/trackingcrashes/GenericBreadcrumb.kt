package com.meltarix.portal.trackingcrashes

/**
 * A step recorded for crash reports: what happened, of which kind and why.
 */
class GenericBreadcrumb(val message: String, val type: Type, val reason: String)

enum class Type {
    USER,
}
