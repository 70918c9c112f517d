package com.meltarix.portal.android.mail.outboxsync

import androidx.work.ForegroundInfo
import com.meltarix.portal.android.mail.outboxsync.operation.network.MailSubmissionCommunicator

/**
 * What the outbox sync module needs from the app.
 */
interface OutboxSyncModuleAdapter {

    fun getOutboxRepo(): OutboxRepo

    fun getMailSubmissionCommunicator(accountId: Long): MailSubmissionCommunicator

    /** The notification shown while the account's outbox is sent, with its id. */
    fun getSendingForegroundInfo(accountId: Long): ForegroundInfo

    fun getAccountIds(): List<Long>
}
