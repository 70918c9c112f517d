package com.meltarix.portal.adapter

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.model.MessageType
import dagger.Lazy
import timber.log.Timber

/**
 * Carries out what the user does to mails in the list on the stored mails: read state, star,
 * delete into the trash and back, move. Each change is made on the device first, then sent to the
 * mail backend of the mails' account as a batch update; a failed one is logged. The callers run
 * these off the main thread.
 */
class RestUiController(private val mailDatabase: Lazy<MailDatabase>, private val mailSyncModuleAdapter: Lazy<MailSyncModuleAdapter>) {

    private val mailDao get() = mailDatabase.get().mailDao()

    fun setRead(mailIds: List<Long>, read: Boolean) = update(mailIds, "seen" to read) { mailDao.updateUnread(mailIds, !read) }

    fun setStarred(mailIds: List<Long>, starred: Boolean) = update(mailIds, "flagged" to starred) { mailDao.updateStarred(mailIds, starred) }

    /** Moves the mails into the account's trash; in a folder without undo (trash, spam) they are deleted. */
    fun delete(accountId: Long, undoable: Boolean, mailIds: Collection<Long>) {
        val trashId = mailDatabase.get().folderDao().getFolderId(accountId, TRASH)
        if (undoable && trashId != null) {
            update(mailIds, "folderType" to "TRASH") { mailDao.moveToFolder(mailIds, trashId) }
        } else {
            update(mailIds, "deleted" to true) { mailDao.deleteByIds(mailIds.toList()) }
        }
    }

    /** Brings deleted mails back into [folderId], starred again where they were. */
    fun restore(folderId: Long, mailIds: List<Long>, starredIds: List<Long>) = update(mailIds, remoteFolder(folderId)) {
        mailDatabase.get().runInTransaction {
            mailDao.moveToFolder(mailIds, folderId)
            mailDao.updateStarred(starredIds, true)
        }
    }

    fun move(mailIds: Set<Long>, targetFolderId: Long) =
        update(mailIds, remoteFolder(targetFolderId)) { mailDao.moveToFolder(mailIds, targetFolderId) }

    private fun remoteFolder(folderId: Long) = "folderIdentifier" to mailDatabase.get().folderDao().getFolder(folderId)?.remoteFolderUid

    /** Makes [change] on the device, then sends [field] for the mails (inbox ads aside) to their accounts' backends. */
    private fun update(mailIds: Collection<Long>, field: Pair<String, Any?>, change: () -> Unit) {
        val mails = mailDao.getMailsByIds(mailIds).filter { MessageType.isEmail(it.messageType) }
        change()
        mails.groupBy({ it.accountUuid }, { it.remoteMailUid }).forEach { (accountUuid, mailUris) ->
            try {
                val response = mailSyncModuleAdapter.get().getMailSyncServiceCommunicator(accountUuid).updateMails(mailUris, mapOf(field))
                if (!response.isSuccessful) Timber.w("Updating mails of %s got response code %d", accountUuid, response.code())
            } catch (e: RequestException) {
                Timber.w(e, "Updating mails of %s failed", accountUuid)
            }
        }
    }

    private companion object {
        const val TRASH = 3
    }
}
