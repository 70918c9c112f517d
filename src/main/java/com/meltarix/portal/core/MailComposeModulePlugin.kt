package com.meltarix.portal.core

import com.meltarix.portal.android.mail.compose.rest.ComposeServiceCommunicator
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's side of the compose module, handed to
 * [com.meltarix.portal.android.mail.compose.ComposeModule.init]. The application component
 * supplies how an account's communicator is made; one is kept per account.
 */
class MailComposeModulePlugin(private val communicatorOf: (accountUuid: String) -> ComposeServiceCommunicator) {

    private val communicators = ConcurrentHashMap<String, ComposeServiceCommunicator>()

    fun getComposeServiceCommunicator(accountUuid: String): ComposeServiceCommunicator =
        communicators.getOrPut(accountUuid) { communicatorOf(accountUuid) }
}
