/*
 * The shared-login reply, read from JSON into its url field.
 */
package com.meltarix.portal.android.mail.netid.network.api

import com.fasterxml.jackson.annotation.JsonProperty

data class SharedLoginUrlResponse(
    @JsonProperty("url") val url: String,
)
