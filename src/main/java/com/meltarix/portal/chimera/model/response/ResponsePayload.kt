package com.meltarix.portal.chimera.model.response

import com.fasterxml.jackson.annotation.JsonProperty

/** The [value] a request's method returned. */
data class ResponsePayload<RESPONSE_VALUE>(
    @JsonProperty("value")
    val value: RESPONSE_VALUE,
)
