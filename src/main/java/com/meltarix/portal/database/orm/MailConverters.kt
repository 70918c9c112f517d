/*
 * Turns the two stored mail entity kinds into the Mail that the mail view pages through.
 */
package com.meltarix.portal.database.orm

import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity

/**
 * List rows carry no recipients, so to is null.
 */
fun MailListEntity.toMail(): Mail =
    Mail(id, remoteMailUid, accountId, folderId, subject, sender, null, internalDate, isUnread, hasAttachments, messageType)

/**
 * When the entity has no sender, the from address is shown instead.
 */
fun MailEntity.toMail(): Mail =
    Mail(id, mailUid, accountId, folderId, subject, sender ?: from, to, internalDate, isUnread, hasAttachments, messageType)

fun toMailList(entities: List<MailEntity>): List<Mail> = entities.map { it.toMail() }
