package com.meltarix.portal.android.mail.mailsync.network

import com.meltarix.portal.android.mail.mailsync.data.FoldersResponse
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import java.io.IOException
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The mail service's REST calls. A mails URI (relative to the service base) lists a folder's
 * mails: as JSON headers, or as plain-text ids one per line. The calls run synchronously and throw
 * the IOException of a failed transport (declared, so the proxy does not wrap it).
 */
interface MailSyncRetrofitRestInterface {

    @Throws(IOException::class)
    @GET("folders")
    fun listFolders(
        @Header("Authorization") auth: String,
        @Header("If-None-Match") foldersEtag: String?,
    ): Response<FoldersResponse>

    @Throws(IOException::class)
    @GET
    @Headers("Accept: application/json")
    fun getMessagesHeaders(
        @Header("Authorization") auth: String,
        @Url mailsUri: String?,
        @Query("numberOfMessages") numberOfMessages: Int?,
        @Query("condition") conditions: List<String>,
        @Header("If-None-Match") eTag: String?,
    ): Response<RestMessagesHeadersListResponse>

    @Throws(IOException::class)
    @GET
    @Headers("Accept: text/plain")
    fun getMessagesIds(
        @Header("Authorization") auth: String,
        @Url mailsUri: String?,
        @Query("condition") condition: String?,
        @Header("If-None-Match") eTag: String?,
    ): Response<ResponseBody>

    /** A batch update of the mails the body names. */
    @Throws(IOException::class)
    @POST("batchupdate")
    fun batchUpdate(@Header("Authorization") auth: String, @Body body: RequestBody): Response<ResponseBody>
}
