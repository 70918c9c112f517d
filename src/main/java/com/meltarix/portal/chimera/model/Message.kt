package com.meltarix.portal.chimera.model

/**
 * A message between the app and a chimera (web) part: a request, its response or the exception that
 * ended it; [id] ties a response or exception to its request.
 */
interface Message {
    val type: Type
    val id: String
}

enum class Type {
    REQUEST,
    RESPONSE,
    EXCEPTION,
}
