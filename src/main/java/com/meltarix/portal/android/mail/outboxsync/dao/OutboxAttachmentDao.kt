/*
 * Reads a mail's outbox attachments: whether it has any, and the list in id order.
 */
package com.meltarix.portal.android.mail.outboxsync.dao

import androidx.room.Dao
import androidx.room.Query
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment

@Dao
interface OutboxAttachmentDao {

    /**
     * EXISTS gives a boolean without counting the rows.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM outbox_attachment WHERE mailId = :mailId)")
    fun hasAttachments(mailId: Long): Boolean

    @Query("SELECT * FROM outbox_attachment WHERE mailId = :mailId ORDER BY id")
    fun getAttachments(mailId: Long): List<OutboxAttachment>
}
