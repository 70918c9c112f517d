package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity

@Dao
interface TrustedDialogImageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTrustedDialogImage(list: List<TrustedDialogImageEntity>)
}
