/*
 * The JSON body of the shared-login request, with its keys set by the Jackson property names.
 */
package com.meltarix.portal.android.mail.netid.network.api

import com.fasterxml.jackson.annotation.JsonProperty

data class SharedLoginPayload(
    @JsonProperty("access_token") val accessToken: String,
    @JsonProperty("login_hint") val loginHint: String,
    @JsonProperty("follow_url") val followUrl: String,
)
