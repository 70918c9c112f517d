/*
 * Reads and writes an account's outbox. saveMail converts representations into a stored mail with
 * attachments and then schedules the sync worker for that account. The read methods convert stored
 * rows back into representations that carry an attachments flag. The last three methods read or
 * clear the outbox folder of the separate mail database.
 */
package com.meltarix.portal.android.mail.outboxsync

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.outboxsync.conversion.RepresentationConverter
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxAttachmentDao
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxDao
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.android.mail.outboxsync.worker.OutboxSyncWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import timber.log.Timber

class OutboxRepo(
    private val outboxDao: OutboxDao,
    internal val attachmentDao: OutboxAttachmentDao,
    internal val representationConverter: RepresentationConverter,
    internal val mailDatabase: MailDatabase
) {

    /**
     * Collection started by getOutboxMailsUpdatesFlow runs in this scope, so the observer
     * callbacks are invoked on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    fun saveMail(
        outboxMail: OutboxMailRepresentation,
        outboxAttachment: List<OutboxAttachmentRepresentation>
    ) {
        val mail = representationConverter.convertOutboxMailRepresentationToOutboxMail(outboxMail)
        val attachments = representationConverter.convertAttachmentRepresentationsToOutboxAttachments(outboxAttachment)
        // The worker is enqueued only after this insert returns, so an exception here leaves
        // nothing scheduled.
        outboxDao.insertMailWithAttachments(mail, attachments)
        OutboxSyncWorker.enqueue(OutboxSyncModule.context, mail.accountId)
    }

    fun getMails(accountId: Long): List<OutboxMailRepresentation> {
        // hasAttachments is queried once per mail, so ten mails cost ten extra lookups.
        return outboxDao.getAllMails(accountId)
            .map { representationConverter.convertOutboxMailToOutboxMailRepresentation(it, attachmentDao.hasAttachments(it.id)) }
    }

    fun getMailsFlow(accountId: Long): Flow<List<OutboxMailRepresentation>> {
        // Nothing runs until collect is called, and each collection starts a new collection of the
        // dao flow.
        return object :
            Flow<List<OutboxMailRepresentation>> {
            override suspend fun collect(collector: FlowCollector<List<OutboxMailRepresentation>>) {
                outboxDao.getAllMailsFlow(accountId).collect(OutboxMailsFlowCollector(collector, this@OutboxRepo))
            }
        }
    }

    fun getOutboxMailsUpdatesFlow(outboxDbObserver: OutboxDbObserver) {
        // distinctUntilChanged drops repeated equal values, so onUpdate fires only on a change.
        // flowOn moves only the upstream work to the default dispatcher, while onEach and catch
        // run in uiScope. After an error, onError is called once and the flow ends.
        outboxDao.getOutboxUpdates()
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)
            .onEach { outboxDbObserver.onUpdate() }
            .catch { outboxDbObserver.onError() }
            .launchIn(uiScope)
    }

    /**
     * The dao decides which of the ids are actually deleted; this method only logs and delegates.
     */
    fun deleteMailsNotCurrentlyGettingSend(ids: Set<Long>, accountId: Long) {
        Timber.v("deleteMails with ids %s for account %s", ids, accountId)
        outboxDao.deleteMailsNotCurrentlySendingByIds(ids, accountId)
    }

    suspend fun areMailsInOutbox(accountId: Long): Boolean {
        // The query runs on the IO dispatcher, so callers may suspend on it from the main thread.
        return withContext(Dispatchers.IO) { outboxDao.hasMailsInOutbox(accountId) }
    }

    /**
     * Pairs each mail in the outbox folder with its converted attachments; an account without that
     * folder yields an empty list.
     */
    internal suspend fun getMailDbOutboxMails(accountId: Long): List<Pair<OutboxMailRepresentation, List<OutboxAttachmentRepresentation>>> =
        withContext(Dispatchers.IO) {
            // folder type 4 is the outbox
            val outboxFolder = mailDatabase.folderDao().getFolder(accountId, 4)
            outboxFolder?.let {
                mailDatabase.mailDao().getMails(it.id)
                    .map { mail ->
                        Pair(
                            representationConverter.convertMailEntityToOutboxMailRepresentation(accountId, mail),
                            mail.id.createAttachmentRepresentationList()
                        )
                    }
            } ?: listOf()
        }

    internal suspend fun cleanMailDbOutbox(accountId: Long) {
        withContext(Dispatchers.IO) {
            // If the folder does not exist, nothing is deleted.
            val outboxFolder = mailDatabase.folderDao().getFolder(accountId, 4)
            outboxFolder?.let {
                mailDatabase.mailDao().deleteAllMails(it.id)
            }
        }
    }

    /**
     * A null mail id yields an empty list without querying the attachment dao.
     */
    private fun Long?.createAttachmentRepresentationList(): List<OutboxAttachmentRepresentation> {
        return (this?.let { mailDatabase.attachmentDao().getAttachments(it) } ?: listOf())
            .map { representationConverter.convertAttachmentEntityToOutboxAttachmentRepresentation(it) }
    }
}
