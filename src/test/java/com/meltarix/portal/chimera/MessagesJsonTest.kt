/*
 * Checks Jackson serialization of the message envelopes (request, response and exception), the
 * config document and a warning state. Each value is written to JSON, read back as the same type,
 * and compared by equality. The request's exact JSON is pinned as well, and the config document is
 * also read from literal JSON, including an empty object.
 */
package com.meltarix.portal.chimera

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.android.securityverification.ui.SecurityVerificationActionsState
import com.meltarix.portal.chimera.model.Type
import com.meltarix.portal.chimera.model.exception.CommunicationExceptionMessage
import com.meltarix.portal.chimera.model.exception.ExceptionPayload
import com.meltarix.portal.chimera.model.request.RequestMessage
import com.meltarix.portal.chimera.model.request.RequestPayload
import com.meltarix.portal.chimera.model.response.ResponseMessage
import com.meltarix.portal.chimera.model.response.ResponsePayload
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.TrafficControlJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MessagesJsonTest {

    private val mapper = jacksonObjectMapper()

    /**
     * reified lets readValue know the target type, so each value is read back as its own class and
     * compared with equals.
     */
    private inline fun <reified T> roundTrip(value: T): T = mapper.readValue(mapper.writeValueAsString(value))

    @Test
    fun envelopesConfigDocumentAndStatesSurviveAJsonRoundTrip() {
        val request = RequestMessage(Type.REQUEST, "7", RequestPayload("getAccounts", listOf("anna", "bob")))
        // The exact string fixes the field names and their order, and shows the type enum written
        // by its name.
        assertEquals("""{"type":"REQUEST","id":"7","payload":{"method":"getAccounts","params":["anna","bob"]}}""", mapper.writeValueAsString(request))
        assertEquals(request, roundTrip(request))
        val response = ResponseMessage(Type.RESPONSE, "7", ResponsePayload(mapOf("count" to 2)))
        assertEquals(response, roundTrip(response))
        val failure = CommunicationExceptionMessage(Type.EXCEPTION, "7", ExceptionPayload("no such method"))
        assertEquals(failure, roundTrip(failure))

        // The features, trafficControl and news sections are read from nested objects;
        // crashTracking is absent from this JSON.
        val config = mapper.readValue<ConfigDocument>("""{"features":{"APP_MON":true},"trafficControl":{"hosts":["a"]},"news":{}}""")
        assertEquals(mapOf("APP_MON" to true), config.features!!.values)
        // TrafficControlJson holds free-form entries set by key, and it is compared by equality.
        assertEquals(TrafficControlJson().apply { set("hosts", listOf("a")) }, config.trafficControl)
        assertNull(config.crashTracking)
        assertEquals(config, roundTrip(config))
        // A section the server leaves out keeps its default.
        assertEquals(TrafficControlJson(), mapper.readValue<ConfigDocument>("{}").trafficControl)

        // A nested state class round-trips the same way as the network models.
        val warning = SecurityVerificationActionsState.WarningInfo("Anna", "Firefox on Linux, Berlin")
        assertEquals(warning, roundTrip(warning))
    }
}
