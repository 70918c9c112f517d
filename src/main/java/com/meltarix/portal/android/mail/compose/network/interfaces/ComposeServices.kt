/*
 * Retrofit services of compose, each returning Response directly for RetrofitServiceBuilder's
 * blocking adapter and taking the full Authorization header value.
 */
package com.meltarix.portal.android.mail.compose.network.interfaces

import com.meltarix.portal.android.mail.compose.network.models.IdentitiesResponse
import com.meltarix.portal.android.mail.compose.network.models.IdentityUpdateBody
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** On the account-info base URI. */
interface IdentitiesService {

    /**
     * A non-2xx answer leaves body() null; the server's error is in errorBody().
     */
    @Throws(IOException::class)
    @GET("identities")
    fun getServerSideIdentities(@Header("Authorization") authorization: String): Response<IdentitiesResponse>

    /**
     * Retrofit encodes the address into the path; only the name is sent.
     */
    @Throws(IOException::class)
    @PUT("identities/{email}")
    fun updateServerSideIdentity(
        @Header("Authorization") authorization: String,
        @Path("email") email: String,
        @Body body: IdentityUpdateBody,
    ): Response<ResponseBody>
}

/** On the account-info service URI. Answers each address with its state, e.g. VALID. */
interface RecipientValidationService {

    /**
     * The addresses go as a JSON array; the answer maps each address to its state.
     */
    @Throws(IOException::class)
    @POST("recipients/check")
    fun areRecipientsValid(@Header("Authorization") authorization: String, @Body emails: Array<String>): Response<Map<String, String>>
}

/** On the mail service base URI; [mailUri] is the mail's URI there, e.g. "Mail/12". */
interface DownloadThumbnailService {

    /**
     * mailUri is left unencoded so its slashes survive: "Mail/12" with id "3" requests
     * Mail/12/Attachment/3; accept sets the format asked for.
     */
    @Throws(IOException::class)
    @GET("{mailUri}/Attachment/{attachmentId}")
    fun downloadAttachment(
        @Header("Authorization") authorization: String,
        @Header("Accept") accept: String,
        @Path("mailUri", encoded = true) mailUri: String?,
        @Path("attachmentId") attachmentId: String?,
    ): Response<ResponseBody>
}
