/*
 * Builds queue operations, either new from refresh-folder data or again from a stored row by its
 * type string and JSON data. A refresh-folder operation fetches a RefreshFolderOperation from the
 * provider only when it executes, and hands it the data. A recreated operation carries the stored
 * row's id.
 */
package com.meltarix.portal.android.mail.operationqueue

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperation
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperationData
import javax.inject.Provider

/**
 * Makes the queue's operations, new or from their stored form.
 */
class OperationFactory(private val refreshFolderOperation: Provider<RefreshFolderOperation>) {

    /**
     * Unknown JSON properties are ignored, so stored data with extra fields still reads.
     */
    private val objectMapper = ObjectMapper().registerKotlinModule()
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    fun createRefreshFolderOperation(data: RefreshFolderOperationData): Operation<RefreshFolderOperationData> =
        object : Operation<RefreshFolderOperationData>(REFRESH_FOLDER, data) {
            override fun execute() = refreshFolderOperation.get().execute(data)
        }

    fun recreateOperation(entity: OperationStoreEntity): Operation<*> = when (entity.type) {
        // The row's type picks the data class to read; any other type throws instead of returning
        // an operation.
        REFRESH_FOLDER -> createRefreshFolderOperation(objectMapper.readValue(entity.data))
        else -> throw JsonMappingException(null, "Unknown operation type ${entity.type}")
    }.also { it.id = entity.id }

    companion object {
        const val REFRESH_FOLDER = "refresh_folder"
    }
}
