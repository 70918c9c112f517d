package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity

/**
 * A promotion image of a trusted sender's mail, shown in the trusted dialog.
 */
@Entity(tableName = "trusted_dialog_image", primaryKeys = ["mailId", "imageUrl"])
data class TrustedDialogImageEntity(
    val mailId: Long,
    val imageUrl: String,
)
