/*
 * Deletes an account's stored mail data in one Room transaction, then removes the account from the
 * preferences.
 */
package com.meltarix.portal.cleaning

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import dagger.Lazy
import timber.log.Timber

/**
 * Deletes a mail account with everything stored for it.
 */
class AccountRemover(
    private val preferences: Preferences,
    private val mailDatabase: Lazy<MailDatabase>,
) {

    fun removeAccount(uuid: String) {
        val database = mailDatabase.get()
        // The transaction means that a failure deletes none of these rows; cross references,
        // attachments and trusted dialog images go before the mails, and folders after them.
        database.runInTransaction {
            database.mailDao().deleteXRefsOfAccount(uuid)
            database.mailDao().deleteAttachmentsOfAccount(uuid)
            database.mailDao().deleteTrustedDialogImagesOfAccount(uuid)
            database.mailDao().deleteByAccountUuid(uuid)
            database.folderDao().deleteByAccountUuid(uuid)
            database.virtualFolderDao().deleteByAccountUuid(uuid)
        }
        // Runs only after the transaction has succeeded; if the transaction throws, the account
        // stays in the preferences.
        preferences.deleteAccount(uuid)
        Timber.d("Removed account %s", uuid)
    }
}
