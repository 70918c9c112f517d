package com.meltarix.portal.android.lib.moduleintegrator.module.model

/**
 * A badge a module asks the host to show until [expirationTime] (millis since the epoch).
 */
data class AttentionMessage(
    val priority: Priority,
    val type: Type,
    val id: Int,
    val expirationTime: Long,
) {
    enum class Priority { LOW, HIGH }

    enum class Type { NEWS_TAB }
}
