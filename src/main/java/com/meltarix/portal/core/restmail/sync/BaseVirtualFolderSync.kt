/*
 * Counts a smart folder's mails by fetching its message headers once with the folder's stored
 * remote query and tallying the mails that come back.
 */
package com.meltarix.portal.core.restmail.sync

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCounts
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ServiceScopeProvider
import com.meltarix.portal.network.modulecommunicators.MailSyncNetworkCommunicator
import okhttp3.OkHttpClient

/**
 * The sync of one kind of smart folder ([folderType]).
 */
open class BaseVirtualFolderSync(
    private val folderType: Int,
    private val virtualFolderRepository: VirtualFolderRepository,
    private val okHttpClient: OkHttpClient,
) {

    /** Counts the smart folder's mails on the server; null when the account has no such folder. */
    @Throws(RequestException::class)
    fun requestMessageCounts(account: Account, mailCommunicator: MailCommunicator): VirtualFolderCounts? {
        // No folder of this type stored for the account means no counts and no request.
        val folder = virtualFolderRepository.getVirtualFolder(account.uuid, folderType) ?: return null
        // A new communicator is built on every call.
        val response = MailSyncNetworkCommunicator(mailCommunicator, okHttpClient, object : ServiceScopeProvider {})
            .getMessagesHeaders(folder.remoteQuery, null, emptyList(), null)
        val mails = response.body()?.mails
        // A non-success status and a body without a mail list both end in RequestException, which
        // carries the HTTP code.
        if (!response.isSuccessful || mails == null) throw RequestException("Counting failed with code ${response.code()}")
        // Counts only the mails in this one response, e.g. 10 mails with 3 not seen give total 10
        // and unread 3.
        return VirtualFolderCounts(total = mails.size, unread = mails.count { !it.isSeen })
    }
}
