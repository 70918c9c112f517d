package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.manager.PayMailManager

/**
 * Whether inbox ads may go into an account's mail lists: not for a customer who paid for no ads.
 */
class InboxAdPreferences(private val payMailManager: PayMailManager) {

    fun isInsertInboxAdToMailDbAllowed(accountUuid: String): Boolean = !payMailManager.isAdFreeCustomer()
}
