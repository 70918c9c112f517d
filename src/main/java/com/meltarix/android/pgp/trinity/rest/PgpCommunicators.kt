package com.meltarix.android.pgp.trinity.rest

import com.meltarix.android.pgp.trinity.rest.data.PGPSettings
import com.meltarix.portal.android.lib.RequestException
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/** The PGP directory: the armored public key of an address; 304 while [eTag] still matches. */
interface PgpDirectoryCommunicator {

    @Throws(RequestException::class)
    fun getPublicKeyByEmail(email: String, eTag: String?): Response<ResponseBody>
}

/**
 * The account's PGP service: its settings, the key safe (its armored key pair) and the encrypted
 * changelog, read with If-None-Match and written with If-Match [eTag]s.
 */
interface PgpServiceCommunicator {

    @Throws(RequestException::class)
    fun getPGPSettings(): Response<PGPSettings>

    @Throws(RequestException::class)
    fun getPrivateKeySafe(): Response<ResponseBody>

    @Throws(RequestException::class)
    fun getEncryptedChangelog(eTag: String?): Response<ResponseBody>

    @Throws(RequestException::class)
    fun putEncryptedChangelog(eTag: String?, typedFile: RequestBody?): Response<ResponseBody>

    @Throws(RequestException::class)
    fun deleteEncryptedChangelog(): Response<ResponseBody>
}
