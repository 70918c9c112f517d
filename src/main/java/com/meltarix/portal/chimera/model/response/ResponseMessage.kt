/*
 * Has the same shape as the request message but for replies: a type and id plus a payload generic
 * in the returned value, mapped by Jackson to JSON fields.
 */
package com.meltarix.portal.chimera.model.response

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.chimera.model.Message
import com.meltarix.portal.chimera.model.Type

data class ResponseMessage<RESPONSE_VALUE>(
    @JsonProperty("type")
    override val type: Type,
    @JsonProperty("id")
    override val id: String,
    @JsonProperty("payload")
    val payload: ResponsePayload<RESPONSE_VALUE>
) : Message
