package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

/**
 * A new sorting path for one folder (a partial update of the folder table).
 */
data class SortingPathUpdate(
    val id: Long,
    @ColumnInfo(name = "sorting_path") val sortingPath: String,
)
