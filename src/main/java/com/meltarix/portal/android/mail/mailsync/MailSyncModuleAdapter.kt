package com.meltarix.portal.android.mail.mailsync

import com.meltarix.portal.android.mail.mailsync.data.Folders
import com.meltarix.portal.android.mail.mailsync.network.MailSyncNetworkCommunicator
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse

/**
 * The app's side of the mail sync module, handed to [MailSyncModule.init].
 */
interface MailSyncModuleAdapter {

    fun getMailSyncServiceCommunicator(accountUuid: String): MailSyncNetworkCommunicator

    fun getAccountId(accountUuid: String): Long

    fun getFoldersEtag(accountUuid: String): String?

    fun saveFoldersEtag(accountUuid: String, eTag: String)

    /** Keeps the remote ids of the account's special folders, by folder type. */
    fun saveSpecialFolders(accountUuid: String, specialFolders: Map<Int, String>)

    /** Stores the account's real folders as the server listed them, dropping the ones it no longer has. */
    fun persistNonVirtualFolders(accountUuid: String, folders: List<Folders>)

    fun refreshSpamSetting(accountUuid: String)

    /** Seal URI and logo URI of a trusted sender's mail. */
    fun getTrustedMailIcons(accountUuid: String, message: RestMessageHeaderResponse): Pair<String?, String?>?

    /** The folder's mails changed: its inbox ads have to be placed anew. */
    fun updateInboxAds(accountUuid: String, folderId: Long)
}
