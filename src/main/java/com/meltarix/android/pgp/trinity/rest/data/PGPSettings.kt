package com.meltarix.android.pgp.trinity.rest.data

import com.fasterxml.jackson.annotation.JsonProperty

/** The account's PGP settings on the server: whether PGP is set up and its key pair kept in the key safe. */
data class PGPSettings(
    @JsonProperty("pgpEnabled") val pgpEnabled: Boolean = false,
    @JsonProperty("keySafeEnabled") val keySafeEnabled: Boolean = false,
)
