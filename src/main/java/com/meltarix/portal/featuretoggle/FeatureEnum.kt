package com.meltarix.portal.featuretoggle

/**
 * The switchable features and whether each is on when the configuration does not say.
 */
enum class FeatureEnum(val enabledByDefault: Boolean) {
    PERMISSION_PLAY_OUT(true),
    APP_MON(true),
}
