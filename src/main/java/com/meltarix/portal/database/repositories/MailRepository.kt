package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.repository.BaseRepository
import dagger.Lazy

/**
 * The mail table as the inbox-ad code sees it: rows that are not mails are ad rows.
 */
class MailRepository(private val mailDatabase: Lazy<MailDatabase>) : BaseRepository(mailDatabase) {

    private val mailDao get() = mailDatabase.get().mailDao()

    /** Whether an ad row of the account is hidden, as while the list deletes it. */
    fun areInboxAdsHidden(accountUuid: String): Boolean = mailDao.hasHiddenNonEmails(accountUuid, MessageType.EMAIL.text)

    fun getInboxAdsByFolder(accountId: Long, folderId: Long): List<MailEntity> =
        mailDao.getNonEmailsByFolder(accountId, folderId, MessageType.EMAIL.text)

    fun getMailsByFolderIdAndAccountUid(folderId: Long, accountUuid: String): List<MailEntity> =
        mailDao.getMailsByFolder(folderId, accountUuid)

    fun getMailsByIds(accountUuid: String, mailIds: List<Long>): List<MailEntity> =
        mailIds.chunked(950).flatMap { mailDao.getMailsByIds(accountUuid, it) }

    /** The account's rows with the remote uids ("../../Mail/<id>"), newest first. */
    fun getMailsByRemoteUuids(accountId: Long, remoteUuids: List<String>): List<MailEntity> =
        remoteUuids.chunked(950).flatMap { mailDao.getMailsByAccountIdAndRemoteUids(accountId, it) }.sortedByDescending { it.internalDate }

    /** Deletes the ad rows of [existingMails] whose ad is not among [storedAds], with their smart-folder links. */
    fun removeOldInboxAdsForFolder(storedAds: List<InboxAdData>, folderId: Long, existingMails: List<MailEntity>) {
        val uuids = storedAds.map { it.uuid }.toSet()
        val ids = existingMails.filter { it.mailUid.removePrefix("unknown_") !in uuids }.map { it.id }
        ids.chunked(950).forEach {
            mailDatabase.get().mailVirtualFolderXRefDao().deleteByMailIds(it.toSet())
            mailDao.deleteByIds(it)
        }
    }

    /** Inserts the rows; a row of the same uid in the same folder is replaced, keeping its id. */
    fun insertList(mails: List<MailEntity>): List<Long> {
        mails.forEach { mail -> mailDao.getMail(mail.folderId, mail.mailUid)?.let { mail.id = it.id } }
        return mailDao.insertOrReplaceList(mails)
    }
}
