/*
 * Drafts calls under the mail service base, each blocking through RetrofitServiceBuilder's adapter
 * and throwing IOException on network failure. uploadDraft creates a draft and answers its
 * MailMetaInfo as a raw body the caller parses; the last segment of that mailURI is the mailUid
 * that replaceDraft and the preview, header and body calls take. Each call carries the full
 * Authorization value.
 */
package com.meltarix.portal.android.mail.draftsync.rest

import com.meltarix.portal.android.mail.draftsync.network.DraftUploadRequestBody
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfoResponse
import java.io.IOException
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The drafts calls of the mail service. */
interface DraftRestService {

    /** Answers the stored draft's [MailMetaInfo]. */
    @Throws(IOException::class)
    @POST("drafts")
    fun uploadDraft(@Header("Authorization") authorization: String, @Body body: DraftUploadRequestBody): Response<ResponseBody>

    /**
     * Overwrites the draft under mailUid and answers its new headers.
     */
    @Throws(IOException::class)
    @PUT("drafts/{mailUid}")
    fun replaceDraft(
        @Header("Authorization") authorization: String,
        @Path("mailUid") mailUid: String,
        @Body body: DraftUploadRequestBody,
    ): Response<MailMetaInfo>

    /** A batch update of the mails the body names. */
    @Throws(IOException::class)
    @POST("drafts/batchupdate")
    fun moveMessagesToTrash(@Header("Authorization") authorization: String, @Body body: RequestBody): Response<ResponseBody>

    /**
     * Raw text; the caller reads and closes the ResponseBody.
     */
    @Throws(IOException::class)
    @GET("drafts/{mailUid}/preview")
    fun getDraftPreviewText(@Header("Authorization") authorization: String, @Path("mailUid") mailUid: String): Response<ResponseBody>

    /**
     * One draft's headers, parsed into MailMetaInfo.
     */
    @Throws(IOException::class)
    @GET("drafts/{mailUid}")
    fun getDraftHeaders(@Header("Authorization") authorization: String, @Path("mailUid") mailUid: String): Response<MailMetaInfo>

    /** Newest first; 304 while [eTag] still matches. */
    @Throws(IOException::class)
    @GET("drafts")
    fun getDraftsHeaders(
        @Header("Authorization") authorization: String,
        @Query("numberOfMessages") numberOfMessages: Int?,
        @Query("condition") conditions: List<String>,
        @Header("If-None-Match") eTag: String?,
    ): Response<MailMetaInfoResponse>

    /**
     * The body comes raw and unparsed, like the preview.
     */
    @Throws(IOException::class)
    @GET("drafts/{mailUid}/body")
    fun getDraftBody(@Header("Authorization") authorization: String, @Path("mailUid") mailUid: String): Response<ResponseBody>
}
