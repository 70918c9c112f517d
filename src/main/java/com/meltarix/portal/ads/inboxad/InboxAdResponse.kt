/*
 * Gives the JSON shape of one inbox ad; every field is nullable with a null default, so a field
 * the server leaves out still parses. The fallback has the same type, so it can hold its own
 * nested ads.
 */
package com.meltarix.portal.ads.inboxad

import java.util.Date

/**
 * An inbox ad as the ad server sends it; a programmatic (Google, Criteo) ad may bring the
 * [fallback] shown when it can't be filled.
 */
data class InboxAdResponse(
    val position: Int? = null,
    val sender: String? = null,
    val subject: String? = null,
    val preview: String? = null,
    val promotext: String? = null,
    val type: String? = null,
    val contentUrl: String? = null,
    val optoutUrl: String? = null,
    val targeting: Map<String, String>? = null,
    val expiresAt: Date? = null,
    val icons: Icons? = null,
    val measurePoints: MeasurePoints? = null,
    val campaignId: String? = null,
    val bannerId: String? = null,
    val playOutPlatformParameters: PlayOutPlatformParameters? = null,
    val adImages: AdImages? = null,
    val showVisuals: Boolean? = null,
    val fallback: InboxAdResponse? = null,
) {
    data class Icons(val highUri: String? = null, val avatarIconUri: String? = null)

    /**
     * Three lists of URL strings, kept apart by the delete, display and click case.
     */
    data class MeasurePoints(
        val deleteUrls: List<String>? = null,
        val displayUrls: List<String>? = null,
        val clickUrls: List<String>? = null,
    )

    data class PlayOutPlatformParameters(val closeButtonDelay: Long? = null)

    /**
     * Images sit two levels down: each adImages.contents entry holds one adImage string.
     */
    data class AdImages(val contents: List<Content>? = null)

    data class Content(val adImage: String? = null)
}
