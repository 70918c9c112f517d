package com.meltarix.portal.android.mail.operationqueue

import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Runs queued operations one after another on the background dispatcher. Each is stored until it
 * ran, so the ones cut off by the end of the process run at the next start ([restore]); one to be
 * retried stays stored.
 */
class OperationQueue(private val operationStore: OperationStore, dispatcher: CoroutineDispatcher) {

    private val scope = CoroutineScope(SupervisorJob() + dispatcher.limitedParallelism(1))

    fun add(operation: Operation<*>) = scope.launch { run(operationStore.store(operation)) }

    fun restore() = scope.launch { operationStore.operations.forEach { run(it) } }

    private fun run(operation: Operation<*>) {
        val result = operation.execute()
        Timber.d("Operation %s %d: %s", operation.type, operation.id, result)
        if (result !is OperationResult.RETRY) operationStore.remove(operation)
    }
}
