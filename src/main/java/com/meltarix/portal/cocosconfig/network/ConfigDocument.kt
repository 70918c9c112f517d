/*
 * Models the whole configuration document as one immutable Kotlin data class. Each property holds
 * one configuration section, and Jackson's @JsonProperty binds it to the JSON key of the same
 * name, so mapping reads and writes these keys.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every section except three is nullable and defaults to null, so callers must handle a missing
 * section. trafficControl, oneInboxText and trustedDialog are non-null and default to a new
 * default-constructed instance, so reading them needs no null check. As a data class, it compares
 * by value, and copy() can swap out one section while keeping the rest.
 */
data class ConfigDocument(
    @JsonProperty("crashTracking") val crashTracking: CrashTrackingJson? = null,
    @JsonProperty("modules") val modules: ModulesJson? = null,
    @JsonProperty("advertisement") val advertisement: AdvertisementJson? = null,
    @JsonProperty("smartInbox") val smartInbox: SmartInboxJson? = null,
    @JsonProperty("interceptions") val interceptions: InterceptionJson? = null,
    @JsonProperty("agof") val agof: AgofJson? = null,
    @JsonProperty("cardDav") val cardDav: CardDavJson? = null,
    @JsonProperty("calDav") val calDav: CalDavJson? = null,
    @JsonProperty("registration") val registration: RegistrationJson? = null,
    @JsonProperty("spamSettings") val spamSettings: SpamSettingsJson? = null,
    @JsonProperty("features") val features: FeaturesJson? = null,
    @JsonProperty("newsletterOptIn") val newsletterOptIn: NewsletterOptInJson? = null,
    @JsonProperty("swipe2Upsell") val swipe2Upsell: Swipe2UpsellJson? = null,
    @JsonProperty("appMon") val appMon: AppMonJson? = null,
    @JsonProperty("permissionPlayOut") val permissionPlayOut: PermissionPlayOutJson? = null,
    @JsonProperty("adFreeIAP") val adFreeIAP: AdFreeIAPJson? = null,
    @JsonProperty("timeouts") val timeouts: TimeoutJson? = null,
    @JsonProperty("analytics") val analytics: AnalyticsJson? = null,
    @JsonProperty("ratingDialog") val ratingDialog: RatingDialogJson? = null,
    @JsonProperty("loginWizard") val loginWizard: LoginWizardJson? = null,
    @JsonProperty("trafficControl") val trafficControl: TrafficControlJson = TrafficControlJson(),
    @JsonProperty("netId") val netId: NetIdJson? = null,
    @JsonProperty("news") val news: NewsJson? = null,
    @JsonProperty("oneInboxText") val oneInboxText: OneInboxTextJson = OneInboxTextJson(),
    @JsonProperty("trustedDialog") val trustedDialog: TrustedDialogJson = TrustedDialogJson()
)
