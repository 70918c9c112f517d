/*
 * JSON bodies and Retrofit interfaces for security verification; each @JsonProperty fixes the
 * field's name in the JSON.
 */
package com.meltarix.portal.android.securityverification.network.rest

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.android.securityverification.UserAnswer
import java.io.IOException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The login a confirmation process asks about: whose account, and where and how it was made. */
data class ConfirmationProcessMetadataResponse(
    @JsonProperty("userName") val userName: String,
    @JsonProperty("loginDescription") val loginDescription: String,
)

/**
 * The body of the metadata request carries only the confirmation UUID.
 */
data class ConfirmationProcessPayload(@JsonProperty("confirmationUuid") val confirmationUuid: String)

/**
 * Jackson writes userAnswer as the enum constant's name by default, "CONFIRM" or "BLOCK".
 */
data class SecurityVerificationAnswersPayload(
    @JsonProperty("confirmationUuid") val confirmationUuid: String,
    @JsonProperty("userAnswer") val userAnswer: UserAnswer,
)

/** Built on the metadata URI itself. */
interface SecurityVerificationRestInterface {

    @Throws(IOException::class)
    @POST(".")
    fun confirmationProcessMetadata(
        @Header("Authorization") authorization: String,
        @Header("Accept-Language") acceptLanguage: String,
        @Body payload: ConfirmationProcessPayload,
    ): Response<ConfirmationProcessMetadataResponse>
}

/** Built on the answers URI itself. */
interface UserAnswersRestInterface {

    /**
     * Also posts to its base URL, here the answers URI; the response body stays untyped.
     */
    @Throws(IOException::class)
    @POST(".")
    fun securityVerificationAnswers(
        @Header("Authorization") authorization: String,
        @Body payload: SecurityVerificationAnswersPayload,
    ): Response<Any>
}
