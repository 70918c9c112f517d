/*
 * Retrofit interfaces for the PGP directory and for the account's PGP service. Every call carries
 * the Authorization header and returns the raw Response, so callers read the status code and the
 * body themselves.
 */
package com.meltarix.android.pgp.trinity.rest

import com.meltarix.android.pgp.trinity.rest.data.PGPSettings
import java.io.IOException
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface TrinityPGPDirectoryRestService {

    /**
     * Retrofit leaves out a header whose value is null, so a null eTag asks for the key without
     * any condition.
     */
    @Throws(IOException::class)
    @GET("publickeys/{email}")
    fun getPublicKeyByEmail(
        @Header("Authorization") authorization: String,
        @Path("email") email: String,
        @Header("If-None-Match") eTag: String?,
    ): Response<ResponseBody>
}

interface TrinityPGPRestService {

    @Throws(IOException::class)
    @GET("settings")
    fun getPGPSettings(@Header("Authorization") authorization: String): Response<PGPSettings>

    @Throws(IOException::class)
    @GET("keysafe")
    fun getPrivateKeySafe(@Header("Authorization") authorization: String): Response<ResponseBody>

    @Throws(IOException::class)
    @GET("changelog")
    fun getEncryptedChangelog(@Header("Authorization") authorization: String, @Header("If-None-Match") eTag: String?): Response<ResponseBody>

    /**
     * If-Match makes the write conditional on the changelog still having this eTag.
     */
    @Throws(IOException::class)
    @PUT("changelog")
    fun putEncryptedChangelog(
        @Header("Authorization") authorization: String,
        @Header("If-Match") eTag: String?,
        @Body typedFile: RequestBody?,
    ): Response<ResponseBody>

    @Throws(IOException::class)
    @DELETE("changelog")
    fun deleteEncryptedChangelog(@Header("Authorization") authorization: String): Response<ResponseBody>
}
