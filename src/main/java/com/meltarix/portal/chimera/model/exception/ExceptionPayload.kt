package com.meltarix.portal.chimera.model.exception

import com.fasterxml.jackson.annotation.JsonProperty

/** Why a request failed. */
data class ExceptionPayload(
    @JsonProperty("message")
    val message: String,
)
