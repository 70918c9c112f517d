package com.meltarix.portal.android.mail.operationqueue.persistence

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A queued operation kept until it ran: its type and its data as JSON.
 */
@Entity(tableName = "operation_store")
data class OperationStoreEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val type: String,
    val data: String,
)
