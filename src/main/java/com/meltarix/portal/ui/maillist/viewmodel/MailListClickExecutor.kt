/*
 * Handles a tap on a mail-list row in two phases. First, on the background dispatcher, it writes
 * stored state and tracks the opening: the read flag and smart-folder unread counts for a mail, or
 * the read flag for an inbox ad. Then, back on the caller's dispatcher, it starts the mail view
 * for a mail row only. The launch waits until the background work has finished.
 */
package com.meltarix.portal.ui.maillist.viewmodel

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.mail.maillist.data.MailListContentItem
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.model.Folder
import com.meltarix.portal.tracking.MailListTrackerHelper
import com.meltarix.portal.ui.maildetails.MailViewActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Opens a clicked row: a mail is marked read (also in the unread counts of its smart folders) and
 * shown by the mail view, which pages through the list's folder under its filters; an inbox ad is
 * marked read.
 */
class MailListClickExecutor(
    private val backgroundDispatcher: CoroutineDispatcher,
    private val tracker: Tracker,
    private val inboxAdRoomDatabase: InboxAdRoomDatabase,
    private val restUiController: RestUiController,
    private val virtualFolderRepository: VirtualFolderRepository,
) {

    /**
     * A row that is neither a mail nor an inbox ad changes nothing and opens nothing.
     */
    suspend fun execute(item: MailListContentItem, accountId: Long, folderType: Int, activity: Activity, filters: Set<MailFilter>, folder: Folder) {
        withContext(backgroundDispatcher) {
            when (item) {
                is MailListMailItem -> {
                    // Only an unread mail is marked read and has its counts lowered, so reopening
                    // a read mail leaves the counts alone.
                    if (item.isUnread) {
                        restUiController.setRead(listOf(item.id), true)
                        virtualFolderRepository.getVirtualFoldersForMail(item.id).forEach {
                            // Each smart folder holding the mail loses one unread mail, clamped at
                            // zero: a count of 3 becomes 2, and a count of 0 stays 0 rather than
                            // becoming -1.
                            virtualFolderRepository.updateFolderUnreadCount(it.id, maxOf(it.unreadCount - 1, 0))
                        }
                    }
                    // Every opened mail is tracked, read or not, labelled with its folder type as
                    // a pixel label.
                    tracker.callTracker(
                        accountId,
                        MAILLIST_OPEN_MAIL,
                        "foldername=" + MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId),
                    )
                }
                is MailListInboxAdItem -> inboxAdRoomDatabase.inboxAdDao().getSuspendInboxAdByUuid(item.uuid)?.let {
                    // An ad the lookup no longer finds is skipped. Otherwise the loaded entity
                    // gets its read flag set and is written back.
                    it.isRead = true
                    inboxAdRoomDatabase.inboxAdDao().updateSuspend(it)
                }
            }
        }
        // Runs outside withContext, after the database writes and tracking above have completed.
        if (item is MailListMailItem) {
            // Addresses the mail by id through a provider authority built from the package name,
            // so id 42 ends in "/mail/42".
            val mailUri = Uri.parse("content://${activity.packageName}.roommailprovider/mail/${item.id}")
            // setPackage keeps the VIEW intent inside this app. The filters travel as their enum
            // names, with the folder beside them.
            try {
                // For a result: the mail view may return a smart-inbox category to open (the host
                // hands it to the mail tab).
                @Suppress("DEPRECATION")
                activity.startActivityForResult(
                    Intent(Intent.ACTION_VIEW, mailUri).setPackage(activity.packageName)
                        .putStringArrayListExtra(MailViewActivity.EXTRA_MAIL_FILTERS, ArrayList(filters.map { it.name }))
                        .putExtra(MailViewActivity.EXTRA_FOLDER, folder),
                    REQUEST_MAIL_VIEW,
                )
            } catch (e: ActivityNotFoundException) {
                // A missing handler is only logged; the read state and tracking written above stay
                // as they are.
                Timber.w(e, "No mail view for %s", mailUri)
            }
        }
    }

    private companion object {
        val MAILLIST_OPEN_MAIL = TrackerSection("click.maillist.mail.open")
        /**
         * The request code under which the host receives the mail view's result.
         */
        const val REQUEST_MAIL_VIEW = 1
    }
}
