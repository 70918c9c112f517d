/*
 * Records the image URLs tied to a mail for the image dialog, and lists which mails have such
 * URLs.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity

/**
 * Rows are keyed by mailId, and MailDao deletes them per account before the mails themselves.
 */
@Dao
interface TrustedDialogImageDao {

    /**
     * REPLACE lets the same rows be stored again without a conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTrustedDialogImage(list: List<TrustedDialogImageEntity>)

    /** The image URLs of the mail. */
    @Query("SELECT imageUrl FROM trusted_dialog_image WHERE mailId = :mailId")
    fun getTrustedDialogImages(mailId: Long): List<String>

    /**
     * DISTINCT, so a mail with several images appears once.
     */
    @Query("SELECT DISTINCT mailId FROM trusted_dialog_image")
    fun getMailIdsWithTrustedImages(): List<Long>
}
