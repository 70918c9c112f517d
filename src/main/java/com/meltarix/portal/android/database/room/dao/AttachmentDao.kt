/*
 * Stores attachments, with a row whose key already exists replacing the old one, and reads one
 * mail's attachments ordered by attachmentId.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.AttachmentEntity

@Dao
interface AttachmentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAttachmentList(list: List<AttachmentEntity>)

    @Query("SELECT * FROM attachment WHERE mailId = :mailId ORDER BY attachmentId")
    fun getAttachments(mailId: Long): List<AttachmentEntity>
}
