/*
 * Creates a MailCommunicator for an account from the application component's context and
 * preferences.
 */
package com.meltarix.portal.network

import com.meltarix.portal.injection.ComponentProvider

/**
 * Hands out the [MailCommunicator] of an account.
 */
class MailCommunicatorProvider {

    /**
     * Returns a new instance on each call.
     */
    fun getMailCommunicator(accountUuid: String): MailCommunicator {
        val component = ComponentProvider.getApplicationComponent()
        return MailCommunicator(component.application, accountUuid, component.preferences)
    }
}
