package com.meltarix.portal.core

import com.meltarix.android.pgp.trinity.rest.PgpDirectoryCommunicator
import com.meltarix.android.pgp.trinity.rest.PgpServiceCommunicator
import com.meltarix.portal.account.Preferences
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's side of the PGP module, handed to [com.meltarix.android.pgp.PgpModule.init]. The PGP
 * module names accounts by id; the communicators, made as the application component says, are kept
 * per account and are null for an account the app does not know.
 */
class MailPgpModulePlugin(
    private val preferences: Preferences,
    private val directoryOf: (accountUuid: String) -> PgpDirectoryCommunicator,
    private val serviceOf: (accountUuid: String) -> PgpServiceCommunicator,
) {
    private val directories = ConcurrentHashMap<String, PgpDirectoryCommunicator>()
    private val services = ConcurrentHashMap<String, PgpServiceCommunicator>()

    fun getPgpDirectoryCommunicator(accountId: Long): PgpDirectoryCommunicator? =
        preferences.getAccount(accountId)?.let { directories.getOrPut(it.uuid) { directoryOf(it.uuid) } }

    fun getPgpServiceCommunicator(accountId: Long): PgpServiceCommunicator? =
        preferences.getAccount(accountId)?.let { services.getOrPut(it.uuid) { serviceOf(it.uuid) } }
}
