package com.meltarix.portal.manager

/**
 * Which consent layers the app start may show: only the campaign layer, only a layer the server
 * forces, or a forced layer first and else the campaign layer.
 */
enum class PermissionPlayOutMode {
    CAMPAIGN,
    FORCED,
    ALL,
}
