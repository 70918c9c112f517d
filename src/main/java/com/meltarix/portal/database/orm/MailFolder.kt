/*
 * Reduces a stored folder row to its id, type and last sync time.
 */
package com.meltarix.portal.database.orm

import com.meltarix.portal.android.database.room.entities.FolderEntity

/**
 * A stored real folder.
 */
data class MailFolder(val id: Long, val type: Int, val lastSynced: Long)

fun FolderEntity.toMailFolder(): MailFolder = MailFolder(id = id, type = folderType, lastSynced = lastSynced)

fun List<FolderEntity>.toMailFolderList(): List<MailFolder> = map { it.toMailFolder() }
