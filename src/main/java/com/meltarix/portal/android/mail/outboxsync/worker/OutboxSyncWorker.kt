/*
 * Reads all it needs through OutboxSyncModule's adapter, which init must have set before a run:
 * the repo with the outbox DAO, the submission communicator and the sending notification. Runs for
 * one account are chained by enqueue, and each run reads the outbox afresh, so a retried run only
 * resends mails still stored.
 */
package com.meltarix.portal.android.mail.outboxsync.worker

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import com.meltarix.portal.android.mail.outboxsync.operation.network.MailSubmissionRequestBody
import com.meltarix.portal.android.mail.outboxsync.showNotificationAndDoWork
import timber.log.Timber

/**
 * Sends an account's outbox: first takes over the legacy outbox's mails, then submits each mail
 * and removes it once the server took it, showing the sending notification meanwhile. Mails the
 * server refused stay in the outbox; on network or server trouble the work is retried.
 */
class OutboxSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Is -1 only when the input data has no account id; enqueue always puts one in.
     */
    private val accountId = inputData.getLong(KEY_ACCOUNT_ID, -1)

    override suspend fun doWork(): Result {
        val repo = OutboxSyncModule.adapter.getOutboxRepo()
        // Legacy mails are copied before the legacy outbox is cleaned, so an exception while
        // saving leaves them there for the next run.
        repo.getMailDbOutboxMails(accountId).forEach { (mail, attachments) -> repo.saveMail(mail, attachments) }
        repo.cleanMailDbOutbox(accountId)
        val outboxDao = repo.mailDatabase.outboxDao()
        val mails = outboxDao.getAllMails(accountId)
        // An empty outbox ends the work without showing the notification.
        if (mails.isEmpty()) return Result.success()
        var retry = false
        showNotificationAndDoWork(applicationContext, TAG, getForegroundInfo().notification) {
            mails.forEach { mail ->
                outboxDao.setSending(mail.id, true)
                val code = try {
                    OutboxSyncModule.adapter.getMailSubmissionCommunicator(accountId)
                        .submitMail(requestBody(mail), mail.forwardedMailId, mail.repliedMailId).code()
                } catch (e: RequestException) {
                    Timber.w(e, "Sending outbox mail %d failed", mail.id)
                    null
                }
                // A null code (the call threw) is outside the range too, so that mail stays and
                // its sending flag is cleared.
                if (code in 200..299) outboxDao.deleteMail(mail.id) else outboxDao.setSending(mail.id, false)
                // For example, 202 deletes the mail; 400 keeps it without a retry; 503 or null
                // keeps it and makes the whole run retry once the remaining mails are done.
                retry = retry || code == null || code >= 500
            }
        }
        return if (retry) Result.retry() else Result.success()
    }

    override suspend fun getForegroundInfo(): ForegroundInfo = OutboxSyncModule.adapter.getSendingForegroundInfo(accountId)

    private fun requestBody(mail: OutboxMail) = MailSubmissionRequestBody(
        mail.from, mail.to.addresses(), mail.cc.addresses(), mail.bcc.addresses(), mail.subject, mail.body,
        OutboxSyncModule.adapter.getOutboxRepo().attachmentDao.getAttachments(mail.id).map {
            // The whole file is read into memory and encoded without line breaks; a null stream
            // from the resolver throws here.
            val content = applicationContext.contentResolver.openInputStream(Uri.parse(it.uri))!!.use { input -> input.readBytes() }
            MailSubmissionRequestBody.Attachment(it.fileName, it.contentType, Base64.encodeToString(content, Base64.NO_WRAP))
        },
    )

    private fun String?.addresses() = orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    companion object {
        private const val KEY_ACCOUNT_ID = "accountId"
        private const val TAG = "outbox_sync"

        /** Sends the account's outbox once the device is online, after any run already queued. */
        fun enqueue(context: Context, accountId: Long) {
            val request = OneTimeWorkRequest.Builder(OutboxSyncWorker::class.java)
                .setInputData(Data.Builder().putLong(KEY_ACCOUNT_ID, accountId).build())
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // One chain per account: a new request waits behind a queued or running one, and
            // replaces the chain if its last work failed or was cancelled.
            WorkManager.getInstance(context).enqueueUniqueWork("outbox_sync_$accountId", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
        }
    }
}
