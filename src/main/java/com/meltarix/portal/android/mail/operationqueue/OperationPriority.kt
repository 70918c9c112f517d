package com.meltarix.portal.android.mail.operationqueue

/**
 * Where a queued operation goes in the queue.
 */
enum class OperationPriority {
    LAST,
}
