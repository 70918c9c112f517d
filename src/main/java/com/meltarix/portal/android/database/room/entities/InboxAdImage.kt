package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An image of an inbox ad; it goes with its ad.
 */
@Entity(
    tableName = "inbox_ad_image",
    foreignKeys = [ForeignKey(InboxAdData::class, ["adId"], ["adId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("adId")],
)
data class InboxAdImage(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val adId: Long,
    val url: String,
)
