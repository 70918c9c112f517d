package com.meltarix.portal.android.mail.compose.network.models

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.android.mail.compose.identities.Identity

data class IdentitiesResponse(@JsonProperty("identities") val identities: List<Identity>)

/** What an identity update changes on the server: the name. */
data class IdentityUpdateBody(@JsonProperty("name") val name: String)

fun Identity.toIdentityUpdateBody() = IdentityUpdateBody(name)
