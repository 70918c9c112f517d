/*
 * Reads and writes inbox_ad rows through Room. Ad lists for a folder come either as one-off lists
 * or as a Flow that re-emits whenever the table changes; the list query drops fallback rows, but
 * the Flow query keeps them. Single ads are found by their uuid, which has a unique index. Writes
 * match rows by the primary key adId. An ad must be inserted before its images, because image rows
 * need the adId that insert returns.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.meltarix.portal.android.database.room.entities.InboxAdData
import kotlinx.coroutines.flow.Flow

/**
 * An abstract class rather than an interface, so that updateSuspend can have a body beside the
 * Room-generated methods.
 */
@Dao
abstract class InboxAdDao {

    /** The ads to place in a folder's list: not deleted, no fallbacks (those stand in for their parent). */
    @Query("SELECT * FROM inbox_ad WHERE accountUuid = :accountUuid AND folderType = :folderType AND isDeleted = 0 AND isFallback = 0 ORDER BY position")
    abstract fun getAllInboxAdByAccountUuid(accountUuid: String, folderType: String): List<InboxAdData>

    /** Every stored ad of the account. */
    @Query("SELECT * FROM inbox_ad WHERE accountUuid = :accountUuid")
    abstract fun getAllInboxAdByAccountUuid(accountUuid: String): List<InboxAdData>

    /**
     * Returns at most one row because uuid has a unique index, and null when no ad has that uuid.
     */
    @Query("SELECT * FROM inbox_ad WHERE uuid = :uuid")
    abstract fun getInboxAdByUuid(uuid: String): InboxAdData?

    @Query("SELECT * FROM inbox_ad WHERE uuid = :uuid")
    abstract suspend fun getSuspendInboxAdByUuid(uuid: String?): InboxAdData?

    @Query("SELECT * FROM inbox_ad WHERE accountUuid = :accountUuid AND folderType = :folderType AND isDeleted = 0 ORDER BY position")
    abstract fun getAllInboxAdFlow(accountUuid: String?, folderType: String): Flow<List<InboxAdData>>

    /**
     * Returns the SQLite rowid, which is the new adId when adId is 0. The conflict strategy is the
     * default abort, so a second ad with an existing uuid throws instead of replacing the first.
     */
    @Insert
    abstract fun insert(ad: InboxAdData): Long

    /**
     * Matches the row by adId; if no row has that adId, nothing changes.
     */
    @Update
    abstract fun update(ad: InboxAdData)

    /**
     * Protected so that callers go through updateSuspend, which accepts null.
     */
    @Update
    protected abstract suspend fun updateNotNull(ad: InboxAdData)

    /**
     * Lets a caller pass the result of getSuspendInboxAdByUuid straight in: a null ad is a no-op.
     */
    open suspend fun updateSuspend(ad: InboxAdData?) {
        if (ad != null) updateNotNull(ad)
    }

    /**
     * Deletes by adId. The CASCADE foreign key declared on inbox_ad_image also removes that ad's
     * images.
     */
    @Delete
    abstract fun delete(ad: InboxAdData)
}
