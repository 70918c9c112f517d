/*
 * Gives the outbox sync module what it needs from the app: the outbox repository, a mail
 * submission communicator per account, the foreground notification shown while sending, and the
 * account IDs. Each account is looked up by ID in Preferences, and an unknown ID throws
 * IllegalStateException from both the communicator and the notification method.
 */
package com.meltarix.portal.core

import android.content.Context
import androidx.work.ForegroundInfo
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModuleAdapter
import com.meltarix.portal.android.mail.outboxsync.operation.network.MailSubmissionCommunicator
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.ServiceScopeProvider
import com.meltarix.portal.network.modulecommunicators.OutboxSyncNetworkCommunicator
import com.meltarix.portal.notifications.BaseNotificationBuilder
import dagger.Lazy
import de.web.mobile.android.mail.R
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient

/**
 * The app's side of the outbox sync module, handed to
 * [com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule.init].
 */
class MailOutboxSyncModuleAdapter(
    private val context: Context,
    private val preferences: Preferences,
    private val outboxRepo: Lazy<OutboxRepo>,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val okHttpClient: OkHttpClient,
    private val baseNotificationBuilder: BaseNotificationBuilder,
) : OutboxSyncModuleAdapter {

    /**
     * One communicator per account ID. getOrPut on a ConcurrentHashMap stores only the first value
     * put, but it may run the factory more than once when called at the same time.
     */
    private val communicators = ConcurrentHashMap<Long, MailSubmissionCommunicator>()

    /**
     * The repository is created on first use.
     */
    override fun getOutboxRepo(): OutboxRepo = outboxRepo.get()

    override fun getMailSubmissionCommunicator(accountId: Long): MailSubmissionCommunicator =
        communicators.getOrPut(accountId) {
            // Wraps the account's mail communicator, found by UUID, and uses a
            // ServiceScopeProvider with only its default members.
            OutboxSyncNetworkCommunicator(mailCommunicatorProvider.getMailCommunicator(account(accountId).uuid), okHttpClient, object : ServiceScopeProvider {})
        }

    override fun getSendingForegroundInfo(accountId: Long): ForegroundInfo {
        val account = account(accountId)
        // Builds the notification as silent and ongoing, with the account's login name as its
        // text.
        val notification = baseNotificationBuilder.buildBaseNotification(context, account, 0, false)
            .setContentTitle(context.getString(R.string.outbox_sending_notification_title))
            .setContentText(account.loginName)
            .setSilent(true)
            .setOngoing(true)
            .build()
        // The notification ID comes from the account and SENDING_NOTIFICATION_ID.
        return ForegroundInfo(baseNotificationBuilder.generateNotificationId(account, SENDING_NOTIFICATION_ID), notification)
    }

    override fun getAccountIds(): List<Long> = preferences.accounts.map { it.id }

    /**
     * Throws instead of returning null, so callers need not check for a missing account.
     */
    private fun account(accountId: Long): Account =
        preferences.getAccount(accountId) ?: throw IllegalStateException("No account $accountId")

    private companion object {
        const val SENDING_NOTIFICATION_ID = 2
    }
}
