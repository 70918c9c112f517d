package com.meltarix.portal.chimera.model.request

import com.fasterxml.jackson.annotation.JsonProperty

/** What a request asks: the [method] to run with its [params]. */
data class RequestPayload<PAYLOAD_PARAM>(
    @JsonProperty("method")
    val method: String,
    @JsonProperty("params")
    val params: PAYLOAD_PARAM,
)
