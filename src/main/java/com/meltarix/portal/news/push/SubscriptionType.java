package com.meltarix.portal.news.push;

/**
 * What a news push subscription delivers.
 */
public enum SubscriptionType {
    /** Breaking news, shown as a badge on the news tab. */
    NEWS_BADGE
}
