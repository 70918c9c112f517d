package com.meltarix.android.pgp.controller.key

import android.content.Context
import com.meltarix.android.pgp.PgpModule
import com.meltarix.portal.android.lib.RequestException
import okhttp3.ResponseBody
import retrofit2.Response
import timber.log.Timber

/**
 * Fetches keys an account does not keep yet into its [KeyManager]: public keys from the PGP
 * directory, the own key pair from the key safe of the PGP service. Each call tells whether keys
 * were imported.
 */
class KeyDownloader(private val context: Context) {

    fun downloadPublicKey(accountId: Long, email: String): Boolean =
        import(accountId) { PgpModule.plugin.getPgpDirectoryCommunicator(accountId)?.getPublicKeyByEmail(email, null) }

    fun downloadKeySafe(accountId: Long): Boolean =
        import(accountId) { PgpModule.plugin.getPgpServiceCommunicator(accountId)?.getPrivateKeySafe() }

    private fun import(accountId: Long, fetch: () -> Response<ResponseBody>?): Boolean {
        val response = try {
            fetch()
        } catch (e: RequestException) {
            Timber.w(e, "fetching keys of account %d failed", accountId)
            null
        }
        val keys = response?.takeIf { it.isSuccessful }?.body()?.string() ?: return false
        KeyManager.fromAccountId(accountId).importKeys(context, keys)
        return true
    }
}
