/*
 * Carries an exception payload in a message whose type, id and payload are read from and written
 * to JSON fields of the same names by Jackson.
 */
package com.meltarix.portal.chimera.model.exception

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.chimera.model.Message
import com.meltarix.portal.chimera.model.Type

data class CommunicationExceptionMessage(
    @JsonProperty("type")
    override val type: Type,
    @JsonProperty("id")
    override val id: String,
    @JsonProperty("payload")
    val payload: ExceptionPayload
) : Message
