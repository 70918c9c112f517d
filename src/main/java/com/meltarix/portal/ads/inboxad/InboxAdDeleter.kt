/*
 * Removes inbox ads from the Room store. deleteInboxAd fires the ad's delete tracking URLs and
 * keeps the row, flagging it read and deleted. deleteExpiredInboxAds drops expired ad rows,
 * deletes their mail rows by uuid through the provider client and, if any were dropped, requests
 * new ads for the folder's service type.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.helper.FolderHelper
import timber.log.Timber
import java.util.Date

open class InboxAdDeleter(
    private val tracker: Tracker,
    private val mailProviderClient: MailProviderClient,
    private val uimInboxAdLoader: UimInboxAdLoader,
    inboxAdRoomDatabase: InboxAdRoomDatabase,
) {
    private val inboxAdDao = inboxAdRoomDatabase.inboxAdDao()

    /**
     * The mail's uid is used as the ad uuid; if no stored ad matches, nothing is tracked or
     * updated.
     */
    fun deleteInboxAd(mail: Mail) {
        val inboxAd = inboxAdDao.getInboxAdByUuid(mail.uid)
        if (inboxAd != null) {
            inboxAd.deleteResponseUrls.forEach { tracker.trackCustomUrl(it) }
            inboxAd.isRead = true // mark ad as read before deleting it
            inboxAd.isDeleted = true
            inboxAdDao.update(inboxAd)
        }
    }

    fun deleteExpiredInboxAds(account: Account, folderId: Long) {
        val currentTime = Date().time
        val accountUuid = account.uuid
        // An expiresAt of 0 means the ad never expires; otherwise, with expiresAt 1000 and
        // currentTime 1500, the ad is removed.
        val deletedInboxAdUuids = inboxAdDao.getAllInboxAdByAccountUuid(accountUuid)
            .filter { it.expiresAt != 0L }
            .filter { it.expiresAt <= currentTime }
            .map {
                // Each row is deleted while the uuid list is being built, before the mail rows are
                // touched.
                inboxAdDao.delete(it)
                return@map it.uuid
            }.toList()
        Timber.d("count of deleted mails %s", deletedInboxAdUuids.size)
        // This call is made even when the array is empty; only the reload below depends on the
        // count.
        mailProviderClient.deleteMailsByUuid(deletedInboxAdUuids.toTypedArray())
        if (deletedInboxAdUuids.isNotEmpty()) {
            // if expired ads got deleted, lets try to load new ones
            uimInboxAdLoader.retrieveInboxAdsForFolderType(account, FolderHelper.getFolderServiceType(folderId))
        }
    }
}
