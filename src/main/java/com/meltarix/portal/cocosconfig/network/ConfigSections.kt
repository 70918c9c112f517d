/*
 * Sections of the remote configuration, each kept as an open map of whatever keys the server sent,
 * in the order they arrived. Jackson fills the map through the any-setter and writes it back
 * through the any-getter. Every subclass adds no fields and differs only in type.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter

/**
 * A section of the remote configuration ([ConfigDocument]): it keeps the keys and values the server
 * sent, as sent, and writes them back the same way.
 */
open class ConfigSection {

    /**
     * On serialization, each map entry becomes a property of the section's own JSON object, not a
     * nested "values" object.
     */
    @get:JsonAnyGetter
    val values: MutableMap<String, Any?> = LinkedHashMap()

    /**
     * Jackson calls this for every property that has no matching field, which here is all of them;
     * a repeated key overwrites the earlier value.
     */
    @JsonAnySetter
    fun set(key: String, value: Any?) {
        values[key] = value
    }

    /**
     * Sections are equal only if they have the same concrete class and equal maps, so ModulesJson
     * and FeaturesJson with the same values are not equal. hashCode uses only the map, which keeps
     * it consistent with equals.
     */
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as ConfigSection).values == values

    override fun hashCode() = values.hashCode()
}

class CrashTrackingJson : ConfigSection()
class ModulesJson : ConfigSection()
class AdvertisementJson : ConfigSection()
class SmartInboxJson : ConfigSection()
class InterceptionJson : ConfigSection()
class AgofJson : ConfigSection()
class CardDavJson : ConfigSection()
class CalDavJson : ConfigSection()
class RegistrationJson : ConfigSection()
class SpamSettingsJson : ConfigSection()
class FeaturesJson : ConfigSection()
class NewsletterOptInJson : ConfigSection()
class Swipe2UpsellJson : ConfigSection()
class AppMonJson : ConfigSection()
class PermissionPlayOutJson : ConfigSection()
class AdFreeIAPJson : ConfigSection()
class TimeoutJson : ConfigSection()
class AnalyticsJson : ConfigSection()
class RatingDialogJson : ConfigSection()
class LoginWizardJson : ConfigSection()
class TrafficControlJson : ConfigSection()
class NetIdJson : ConfigSection()
class NewsJson : ConfigSection()
class OneInboxTextJson : ConfigSection()
class TrustedDialogJson : ConfigSection()
