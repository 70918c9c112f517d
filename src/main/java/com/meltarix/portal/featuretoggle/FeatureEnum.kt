package com.meltarix.portal.featuretoggle

/**
 * The switchable features and whether each is on when the configuration does not say.
 */
enum class FeatureEnum(val enabledByDefault: Boolean) {
    /** Every user gets breaking news push: an added account that is the news push account is subscribed. */
    BREAKING_NEWS_ALWAYS_SUBSCRIBED(true),
    APP_MON(false),
    TRAFFIC_CONTROL(true),
    /** The inbox sorted into One Inbox categories is offered in this brand. */
    ONE_INBOX(true),
    ONE_INBOX_SPOTLIGHT(true),
    SMART_FOLDERS(true),
    NEWSLETTER_WEBVIEW(false),
    PGP(true),
    IAP_UPSELL(false),
    SWIPE_TO_UPSELL(false),
    PERMISSION_PLAY_OUT(true),

    /** The orders list offers its shops as filters. */
    ORDER_FILTERS(true),
}
