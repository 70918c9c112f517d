package com.meltarix.portal.featuretoggle

/**
 * The switchable features and whether each is on when the configuration does not say.
 */
enum class FeatureEnum(val enabledByDefault: Boolean) {
    /** Every user gets breaking news push: an added account that is the news push account is subscribed. */
    BREAKING_NEWS_ALWAYS_SUBSCRIBED(true),
    APP_MON(false),
    TRAFFIC_CONTROL(true),
}
