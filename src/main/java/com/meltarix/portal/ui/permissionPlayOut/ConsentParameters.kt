/*
 * Carries the consent request parameters as an immutable, Java-serializable value that Jackson
 * maps to and from JSON.
 */
package com.meltarix.portal.ui.permissionPlayOut

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Email uses the JSON key customer_email on both constructor and getter, so reads and writes
 * agree; mobileAppPurchase and funnelId are the only nullable fields.
 */
data class ConsentParameters(
    @param:JsonProperty("customer_email")
    @get:JsonProperty("customer_email")
    val email: String,
    @param:JsonInclude(JsonInclude.Include.NON_NULL)
    val mobileAppPurchase: Boolean?,
    val mobileAppPurchaseUrl: String,
    val uaId: String,
    val euconsent: String,
    val funnelId: String?,
    val appEnvironment: String,
    val nativeAppName: String,
    val nativeAppVersion: String,
    val applicationArea: String,
    val brand: String,
    val abrand: String,
    val addressCountry: String
) : Serializable
