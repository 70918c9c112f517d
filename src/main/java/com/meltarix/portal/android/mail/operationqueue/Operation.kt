package com.meltarix.portal.android.mail.operationqueue

/**
 * A queued operation: its [type] names what runs [data]; [id] is its row in the operation store.
 */
abstract class Operation<T>(val type: String, val data: T) {

    var id: Long = 0

    abstract fun execute(): OperationResult
}
