package com.meltarix.portal.featuretoggle

/**
 * The features that can be switched on and off, with their state when no config says otherwise.
 */
enum class FeatureEnum(val enabledByDefault: Boolean) {
    APP_MON(false),
    TRAFFIC_CONTROL(true),
}
