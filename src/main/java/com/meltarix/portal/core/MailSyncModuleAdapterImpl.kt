/*
 * Gives the mail sync module the app's accounts, database and network layer, all looked up by
 * account uuid through Preferences. Account edits read the account, change one field and save it
 * back, and do nothing for an unknown uuid. The server's folder list is merged into the stored
 * folders in one transaction that keeps each folder's local state; stored folders the server no
 * longer lists are deleted afterwards. Network communicators are built on first request and then
 * reused per account.
 */
package com.meltarix.portal.core

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.inboxad.InboxAdDeleter
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.data.Folders
import com.meltarix.portal.android.mail.mailsync.network.MailSyncNetworkCommunicator
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.ServiceScopeProvider
import dagger.Lazy
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import timber.log.Timber
import com.meltarix.portal.network.modulecommunicators.MailSyncNetworkCommunicator as MailSyncCommunicator

/**
 * The app's [MailSyncModuleAdapter], handed to
 * [com.meltarix.portal.android.mail.mailsync.MailSyncModule.init].
 */
class MailSyncModuleAdapterImpl(
    private val preferences: Preferences,
    private val mailDatabase: Lazy<MailDatabase>,
    private val folderRepository: FolderRepository,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val okHttpClient: OkHttpClient,
    private val inboxAdDeleter: Lazy<InboxAdDeleter>,
    private val uimInboxAdLoader: Lazy<UimInboxAdLoader>,
) : MailSyncModuleAdapter {

    /**
     * Keyed by account uuid; each entry is created by the first getMailSyncServiceCommunicator
     * call for that account and returned on every later call.
     */
    private val communicators = ConcurrentHashMap<String, MailSyncNetworkCommunicator>()

    override fun getMailSyncServiceCommunicator(accountUuid: String): MailSyncNetworkCommunicator =
        communicators.getOrPut(accountUuid) {
            MailSyncCommunicator(mailCommunicatorProvider.getMailCommunicator(accountUuid), okHttpClient, object : ServiceScopeProvider {})
        }

    /**
     * An unknown uuid gives -1 rather than null.
     */
    override fun getAccountId(accountUuid: String): Long = preferences.getAccount(accountUuid)?.id ?: -1L

    override fun getFoldersEtag(accountUuid: String): String? = preferences.getAccount(accountUuid)?.foldersEtag

    override fun saveFoldersEtag(accountUuid: String, eTag: String) {
        // For an unknown uuid nothing is saved.
        preferences.getAccount(accountUuid)?.let { it.foldersEtag = eTag; preferences.saveAccount(it) }
    }

    override fun saveSpecialFolders(accountUuid: String, specialFolders: Map<Int, String>) {
        // The map goes from folder type to the folder's remote uid; it is stored as given.
        preferences.getAccount(accountUuid)?.let { it.specialFolders = specialFolders; preferences.saveAccount(it) }
    }

    override fun persistNonVirtualFolders(accountUuid: String, folders: List<Folders>) {
        // An unknown account leaves the database untouched.
        val account = preferences.getAccount(accountUuid) ?: return
        val folderDao = mailDatabase.get().folderDao()
        // The stored rows are read before the transaction, so rows written inside it do not affect
        // the later deletion step.
        val stored = folderDao.getAllByAccountSorted(accountUuid).associateBy { it.remoteFolderUid }
        // Inverts type-to-uid into uid-to-type; if two types name the same uid, the entry read
        // last wins.
        val typeByRemoteId = account.specialFolders.entries.associate { (type, remoteId) -> remoteId to type }
        // All upserts go in one transaction, so a failure leaves none of this list's changes
        // behind.
        mailDatabase.get().runInTransaction {
            // The position in the server's list orders only new folders; a stored folder keeps its
            // sorting path.
            folders.forEachIndexed { position, folder ->
                // Local state (sync switch, sorting, visits, ETag of the mail list) is kept.
                val old = stored[folder.folderIdentifier]
                // A known folder reuses its stored id and keeps its local state, while name, path,
                // counts and URI come from the server; a new folder gets id 0, type 6 unless it is
                // special, and sorting path from its position, e.g. position 3 gives "0003".
                folderDao.insertNonSuspend(
                    FolderEntity(
                        id = old?.id ?: 0,
                        accountId = account.id,
                        accountUuid = accountUuid,
                        remoteFolderUid = folder.folderIdentifier,
                        name = folder.attribute.folderName,
                        path = folder.attribute.folderFullname,
                        folderType = typeByRemoteId[folder.folderIdentifier] ?: 6,
                        sortingPath = old?.sortingPath ?: "%04d".format(position),
                        mailsUri = folder.mailsURI,
                        unreadCount = folder.quota.unreadMessages,
                        totalCount = folder.quota.totalMessages,
                        expireDays = folder.attribute.expireDays,
                        etag = old?.etag,
                        lastSynced = old?.lastSynced ?: 0,
                        lastVisit = old?.lastVisit ?: 0,
                        isSyncEnabled = old?.isSyncEnabled ?: true,
                    ),
                )
            }
        }
        // Runs after the transaction; an empty server list makes every stored folder of the
        // account stale and deleted.
        val remoteIds = folders.map { it.folderIdentifier }.toSet()
        stored.values.filter { it.remoteFolderUid !in remoteIds }.forEach { folderRepository.deleteFolder(it.id) }
    }

    override fun refreshSpamSetting(accountUuid: String) {
        // The account counts as having a spam folder exactly when its special-folder map has key
        // 5.
        preferences.getAccount(accountUuid)?.let { it.hasSpamFolder = it.specialFolders.containsKey(5); preferences.saveAccount(it) }
    }

    /**
     * Null when the header has no properties; otherwise the seal URI first and the trusted logo
     * URI second, either of which may be null.
     */
    override fun getTrustedMailIcons(accountUuid: String, message: RestMessageHeaderResponse): Pair<String?, String?>? =
        message.attribute.properties?.let { it.sealURI to it.trustedLogoURI }

    override fun updateInboxAds(accountUuid: String, folderId: Long) {
        val account = preferences.getAccount(accountUuid) ?: return
        // A folder that isn't stored gives -1, which fails the next check.
        val folderType = FolderHelper.getFolderServiceType(folderId)
        // Only the inbox (0) and own folders (6) go on; every other type returns here.
        if (!FolderHelper.isInboxAdAllowed(folderType)) return
        Timber.d("Mails of folder %d of %s changed: inbox ads are due", folderId, accountUuid)
        // Expired ads go first (and new ones are asked for then); the server's ads are fetched in any case.
        inboxAdDeleter.get().deleteExpiredInboxAds(account, folderId)
        // The loader is given the folder's type, not its id.
        uimInboxAdLoader.get().retrieveInboxAdsForFolderType(account, folderType)
    }
}
