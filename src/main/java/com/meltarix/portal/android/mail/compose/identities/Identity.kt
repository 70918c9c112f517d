package com.meltarix.portal.android.mail.compose.identities

import com.fasterxml.jackson.annotation.JsonProperty

/** An address the account may send from, with the name shown to receivers. */
data class Identity(
    @JsonProperty("email") val email: String,
    @JsonProperty("name") val name: String,
)
