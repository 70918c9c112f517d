package com.meltarix.portal.adapter

import com.meltarix.portal.android.database.room.MailDatabase
import dagger.Lazy

/**
 * Carries out what the user does to mails in the list on the stored mails: read state, star,
 * delete into the trash and back, move. The mail backend here takes no such changes, so they are
 * made on the device only; the next refresh of a folder shows what the server holds again.
 */
class RestUiController(private val mailDatabase: Lazy<MailDatabase>) {

    private val mailDao get() = mailDatabase.get().mailDao()

    fun setRead(mailIds: List<Long>, read: Boolean) = mailDao.updateUnread(mailIds, !read)

    fun setStarred(mailIds: List<Long>, starred: Boolean) = mailDao.updateStarred(mailIds, starred)

    /** Moves the mails into the account's trash; in a folder without undo (trash, spam) they are deleted. */
    fun delete(accountId: Long, undoable: Boolean, mailIds: Collection<Long>) {
        val trashId = mailDatabase.get().folderDao().getFolderId(accountId, TRASH)
        if (undoable && trashId != null) mailDao.moveToFolder(mailIds, trashId) else mailDao.deleteByIds(mailIds.toList())
    }

    /** Brings deleted mails back into [folderId], starred again where they were. */
    fun restore(folderId: Long, mailIds: List<Long>, starredIds: List<Long>) = mailDatabase.get().runInTransaction {
        mailDao.moveToFolder(mailIds, folderId)
        mailDao.updateStarred(starredIds, true)
    }

    fun move(mailIds: Set<Long>, targetFolderId: Long) = mailDao.moveToFolder(mailIds, targetFolderId)

    private companion object {
        const val TRASH = 3
    }
}
