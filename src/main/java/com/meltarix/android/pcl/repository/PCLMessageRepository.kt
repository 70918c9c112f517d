package com.meltarix.android.pcl.repository

import android.content.Context

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.validation.PCLDisplayFilterValidator

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The PCL messages of each account, kept on the device, and the one to show at a place.
 */
class PCLMessageRepository(
    private val context: Context,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val displayFilterValidator: PCLDisplayFilterValidator = PCLDisplayFilterValidator()
) {
    private val objectMapper = jacksonObjectMapper()

    private val preferences get() = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Replaces the kept messages of [accountId], in the order they are offered in.
     */
    suspend fun storeMessages(accountId: Long, messages: List<PCLMessage>) = withContext(backgroundDispatcher) {
        preferences.edit().putString(accountId.toString(), objectMapper.writeValueAsString(messages)).commit()
    }

    /**
     * The first kept message of [accountId] whose display filter allows showing it at [tag] now, or null.
     */
    suspend fun getMessageToDisplay(accountId: Long, tag: String?): PCLMessage? = withContext(backgroundDispatcher) {
        val json = preferences.getString(accountId.toString(), null)
        val messages: List<PCLMessage> = json?.let { objectMapper.readValue(it) } ?: emptyList()
        messages.firstOrNull { displayFilterValidator.checkValid(it.displayFilter, it.displayCounter, tag) }
    }

    private companion object {
        const val PREFERENCES_NAME = "pcl_messages"
    }
}
