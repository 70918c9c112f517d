package com.meltarix.portal.queue

import com.meltarix.portal.android.mail.operationqueue.OperationPriority

/**
 * The data of a queued mail operation.
 */
interface MailOperationData {
    val sourceFolderId: Long
    val priority: OperationPriority
}
