/*
 * Room access to outbox mails. It inserts a mail together with its attachments in one transaction,
 * and reads mails per account or across all accounts, as lists or flows. It also marks mails as
 * sending and deletes them.
 */
package com.meltarix.portal.android.mail.outboxsync.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import kotlinx.coroutines.flow.Flow

@Dao
abstract class OutboxDao {

    @Insert
    abstract fun insertMail(mail: OutboxMail): Long

    @Insert
    abstract fun insertAttachments(attachments: List<OutboxAttachment>)

    /**
     * Runs as a transaction, so a failed attachment insert rolls back the mail as well.
     */
    @Transaction
    open fun insertMailWithAttachments(mail: OutboxMail, attachments: List<OutboxAttachment>) {
        // The generated id of the mail goes into each attachment's mailId before insert, as the
        // foreign key requires.
        val mailId = insertMail(mail)
        insertAttachments(attachments.map { it.copy(mailId = mailId) })
    }

    @Query("SELECT * FROM outbox_mail WHERE accountId = :accountId ORDER BY id")
    abstract fun getAllMails(accountId: Long): List<OutboxMail>

    @Query("SELECT * FROM outbox_mail WHERE accountId = :accountId ORDER BY id")
    abstract fun getAllMailsFlow(accountId: Long): Flow<List<OutboxMail>>

    @Query("SELECT * FROM outbox_mail ORDER BY id")
    abstract fun getOutboxUpdates(): Flow<List<OutboxMail>>

    /**
     * Mails marked as sending are kept, so this delete cannot remove one the worker is submitting.
     */
    @Query("DELETE FROM outbox_mail WHERE id IN (:ids) AND accountId = :accountId AND isSending = 0")
    abstract fun deleteMailsNotCurrentlySendingByIds(ids: Set<Long>, accountId: Long)

    @Query("SELECT EXISTS(SELECT 1 FROM outbox_mail WHERE accountId = :accountId)")
    abstract fun hasMailsInOutbox(accountId: Long): Boolean

    @Query("UPDATE outbox_mail SET isSending = :isSending WHERE id = :id")
    abstract fun setSending(id: Long, isSending: Boolean)

    @Query("DELETE FROM outbox_mail WHERE id = :id")
    abstract fun deleteMail(id: Long)
}
