/*
 * Room access to the stored operations: insert returns the new row id, delete removes a row, and
 * the list comes back in id order.
 */
package com.meltarix.portal.android.mail.operationqueue.persistence

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface OperationStoreDao {

    @Insert
    fun insertCommand(entity: OperationStoreEntity): Long

    @Delete
    fun deleteCommand(entity: OperationStoreEntity)

    @get:Query("SELECT * FROM operation_store ORDER BY id")
    val allCommands: List<OperationStoreEntity>
}
