package com.meltarix.portal.android.mail.outboxsync.operation.network

import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The mail service's submission call; with [saveInSentFolder] the server files the sent mail in
 * the account's Sent folder.
 */
interface MailSubmissionRetrofitRestInterface {

    @Throws(IOException::class)
    @POST("submission")
    fun sendMessage(
        @Header("Authorization") auth: String,
        @Body body: MailSubmissionRequestBody,
        @Query("forwardedMailId") forwardedMailId: String?,
        @Query("repliedMailId") repliedMailId: String?,
        @Query("saveInSentFolder") saveInSentFolder: Boolean,
    ): Response<ResponseBody>
}
