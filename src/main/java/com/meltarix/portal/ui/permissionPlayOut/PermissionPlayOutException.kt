package com.meltarix.portal.ui.permissionPlayOut

/**
 * A failure of the consent layer's check, reported as a handled crash.
 */
class PermissionPlayOutException(message: String?, cause: Throwable?) : Exception(message, cause)
