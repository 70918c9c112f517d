/*
 * Persists queued operations as rows holding the operation type and its data serialized to JSON,
 * and rebuilds them from those rows. store writes a row and puts the generated id back on the
 * operation. remove later uses that id. The operations getter passes every stored row to the
 * factory to recreate an operation.
 */
package com.meltarix.portal.android.mail.operationqueue.persistence

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import dagger.Reusable

@Reusable
class OperationStore(private val operationStoreDao: OperationStoreDao, private val operationFactory: OperationFactory) {
    private val objectMapper = ObjectMapper().registerKotlinModule()
        .apply {
            disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        }

    @Throws(JsonProcessingException::class)
    fun store(operation: Operation<*>): Operation<*> {
        // The entity goes in with id 0, and the value that insertCommand returns becomes the
        // operation's id.
        operation.id = operationStoreDao.insertCommand(
            OperationStoreEntity(
                0,
                operation.type,
                objectMapper.writeValueAsString(operation.data)
            )
        )
        return operation
    }

    fun remove(operation: Operation<*>) {
        // Only the id and type come from the operation; the serialized data is passed as an empty
        // string.
        operationStoreDao.deleteCommand(
            OperationStoreEntity(operation.id, operation.type, "")
        )
    }

    @get:Throws(JsonProcessingException::class)
    val operations: List<Operation<*>>
        get() {
            val commands = operationStoreDao.allCommands
            return commands.map { operationFactory.recreateOperation(it) }
        }
}
