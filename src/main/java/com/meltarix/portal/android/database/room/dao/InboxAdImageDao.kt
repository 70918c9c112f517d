/*
 * Stores and loads the image URLs of inbox ads; each image row points to its ad through adId.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.InboxAdImage

@Dao
interface InboxAdImageDao {

    /**
     * Returns the images of all the given ads in one flat list, with no grouping by adId. An empty
     * adIds list matches nothing.
     */
    @Query("SELECT * FROM inbox_ad_image WHERE adId IN (:adIds)")
    fun getAllByAdIds(adIds: List<Long>): List<InboxAdImage>

    /**
     * Each image's adId must already exist in inbox_ad, or the foreign key makes the insert fail.
     */
    @Insert
    fun insertAll(images: List<InboxAdImage>)
}
