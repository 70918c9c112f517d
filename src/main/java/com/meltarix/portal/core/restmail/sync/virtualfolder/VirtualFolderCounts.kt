package com.meltarix.portal.core.restmail.sync.virtualfolder

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.core.restmail.sync.BaseVirtualFolderSync
import com.meltarix.portal.network.MailCommunicator
import timber.log.Timber

/**
 * How many mails, and how many unread ones, a smart folder holds on the server.
 */
data class VirtualFolderCounts(val total: Int, val unread: Int)

/** Puts the counts of [entry]'s smart folder under its key; a folder the server can't count is left out. */
internal fun countVirtualFolder(
    entry: Map.Entry<String, BaseVirtualFolderSync>,
    account: Account,
    mailCommunicator: MailCommunicator,
    countMap: MutableMap<String, VirtualFolderCounts>,
) {
    try {
        entry.value.requestMessageCounts(account, mailCommunicator)?.let { countMap[entry.key] = it }
    } catch (e: RequestException) {
        Timber.w(e, "Counting smart folder %s failed", entry.key)
    }
}
