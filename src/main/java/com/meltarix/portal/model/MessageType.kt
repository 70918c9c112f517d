package com.meltarix.portal.model

/**
 * What a row of the mail table holds; [text] is the value of its message-type column.
 */
enum class MessageType(val text: String) {
    EMAIL("email"),
}
