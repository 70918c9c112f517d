/*
 * Reads inbox ads and their images from an inbox-ad Room database that is opened on first use
 * through a Lazy. getAllInboxAdFlow reacts to each emission of ads for an account and folder type.
 * It pairs every ad with its images, which are loaded in batched queries by getImagesByAdIds
 * rather than one query per ad. Single-ad reads and updates are plain suspend passthroughs to the
 * DAO.
 */
package com.meltarix.portal.repository

import androidx.annotation.VisibleForTesting
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.dao.InboxAdImageDao
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.mail.maillist.data.InboxAdWithImages
import dagger.Lazy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Repository class to handle type [InboxAdData] and [InboxAdImage]
 */
open class InboxAdsRepository(
    private val inboxAdDatabase: Lazy<InboxAdRoomDatabase>,
) {

    /**
     * Each access calls Lazy.get, so the database is only built on the first DAO use, and later
     * accesses reuse that same instance.
     */
    private val inboxAdDao: InboxAdDao
        get() = inboxAdDatabase.get().inboxAdDao()

    private val inboxAdImageDao: InboxAdImageDao
        get() = inboxAdDatabase.get().inboxAdImageDao()

    fun getAllInboxAdFlow(accountUuid: String?, folderType: String): Flow<List<InboxAdWithImages>> {
        val flow = inboxAdDao.getAllInboxAdFlow(accountUuid, folderType)

        // The image query reruns on every emission of the ad flow, so image lists always belong to
        // the current set of ads.
        return flow.map { ads ->
            // load the images of all ads at once and assign them to their ad afterwards
            val images = getImagesByAdIds(ads.map { it.adId })

            // Each ad gets its own new list of matching images, and an ad with no images gets an
            // empty list. The matching scans all loaded images once per ad.
            ads.map { ad ->
                val filteredImages = images.filterTo(mutableListOf()) { image -> image.adId == ad.adId }

                InboxAdWithImages(inboxAdData = ad, images = filteredImages)
            }
        }
    }

    suspend fun getInboxAdByUuid(uuid: String?): InboxAdData? {
        return inboxAdDao.getSuspendInboxAdByUuid(uuid)
    }

    suspend fun updateSuspend(inboxAdData: InboxAdData?) {
        inboxAdDao.updateSuspend(inboxAdData)
    }

    @VisibleForTesting
    internal fun getImagesByAdIds(adIds: List<Long>): List<InboxAdImage> {
        val result = mutableListOf<InboxAdImage>()

        // Chunks of 950 IDs keep each query's bound parameters under SQLite's classic 999-variable
        // limit. For example, 2000 IDs give chunks of 950, 950 and 100, so three queries run. An
        // empty ID list runs no query and returns an empty list.
        for (splittedAdIds in adIds.chunked(950)) {
            result.addAll(inboxAdImageDao.getAllByAdIds(splittedAdIds))
        }

        return result
    }
}
