/*
 * Carries a queued folder refresh's folder id, virtual flag and account id as MailOperationData.
 */
package com.meltarix.portal.queue.refreshfolder

import com.meltarix.portal.android.mail.operationqueue.OperationPriority
import com.meltarix.portal.queue.MailOperationData

data class RefreshFolderOperationData(override val sourceFolderId: Long, val isVirtual: Boolean, val accountId: Long) : MailOperationData {
    /**
     * Fixed for every instance rather than passed in, so every folder refresh queues at LAST.
     */
    override val priority: OperationPriority = OperationPriority.LAST
}
