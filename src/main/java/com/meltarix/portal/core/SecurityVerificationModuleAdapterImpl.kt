package com.meltarix.portal.core

import com.meltarix.portal.android.securityverification.network.SecurityVerificationCommunicator
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's side of the security verification module, handed to
 * [com.meltarix.portal.android.securityverification.SecurityVerificationModule.init]. The
 * application component supplies how an account's communicator is made; one is kept per account.
 */
class SecurityVerificationModuleAdapterImpl(
    private val communicatorOf: (accountUuid: String) -> SecurityVerificationCommunicator,
) {
    private val communicators = ConcurrentHashMap<String, SecurityVerificationCommunicator>()

    fun getSecurityVerificationCommunicator(accountUuid: String): SecurityVerificationCommunicator =
        communicators.getOrPut(accountUuid) { communicatorOf(accountUuid) }
}
