/*
 * Wraps a request payload, generic in its parameter type, with the message type and id, which
 * Jackson maps to the JSON fields type, id and payload.
 */
package com.meltarix.portal.chimera.model.request

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.chimera.model.Message
import com.meltarix.portal.chimera.model.Type

data class RequestMessage<PAYLOAD_PARAM>(
    @JsonProperty("type")
    override val type: Type,
    @JsonProperty("id")
    override val id: String,
    @JsonProperty("payload")
    val payload: RequestPayload<PAYLOAD_PARAM>
) : Message
