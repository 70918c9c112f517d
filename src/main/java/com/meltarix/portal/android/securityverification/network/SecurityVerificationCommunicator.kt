/*
 * The two calls that confirm a login for one account: fetch the metadata of a confirmation UUID,
 * then send the user's answer for that same UUID. Both suspend and return the Retrofit Response,
 * so the caller checks its status.
 */
package com.meltarix.portal.android.securityverification.network

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.securityverification.UserAnswer
import com.meltarix.portal.android.securityverification.network.rest.ConfirmationProcessMetadataResponse
import retrofit2.Response

/** The security-verification calls of one account. */
interface SecurityVerificationCommunicator {

    @Throws(RequestException::class)
    suspend fun requestConfirmationMetadata(confirmationUuid: String): Response<ConfirmationProcessMetadataResponse>

    @Throws(RequestException::class)
    suspend fun sendUserAnswer(confirmationUuid: String, userAnswer: UserAnswer): Response<Any>
}
