package com.meltarix.portal.core

import com.meltarix.portal.android.mail.draftsync.rest.DraftSyncServiceCommunicator
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's side of the draft sync module, handed to
 * [com.meltarix.portal.android.mail.draftsync.DraftSyncModule.init]. The application component
 * supplies how an account's communicator is made; one is kept per account.
 */
class MailDraftSyncModuleAdapter(private val communicatorOf: (accountUuid: String) -> DraftSyncServiceCommunicator) {

    private val communicators = ConcurrentHashMap<String, DraftSyncServiceCommunicator>()

    fun getDraftSyncServiceCommunicator(accountUuid: String): DraftSyncServiceCommunicator =
        communicators.getOrPut(accountUuid) { communicatorOf(accountUuid) }
}
