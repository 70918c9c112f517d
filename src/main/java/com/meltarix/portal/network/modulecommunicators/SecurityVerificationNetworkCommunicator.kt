/*
 * Fetches the metadata of a security confirmation process and sends the user's answer back. It
 * uses two Retrofit interfaces whose base URLs both come from the PAC and which share the injected
 * OkHttpClient. initService builds both together each time it finds a PAC. Each request runs
 * through the inherited executeNetworkCallable and throws a RequestException if its interface was
 * never built.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.rest.PacExposer
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.android.securityverification.UserAnswer
import com.meltarix.portal.android.securityverification.network.SecurityVerificationCommunicator
import com.meltarix.portal.android.securityverification.network.rest.ConfirmationProcessMetadataResponse
import com.meltarix.portal.android.securityverification.network.rest.ConfirmationProcessPayload
import com.meltarix.portal.android.securityverification.network.rest.SecurityVerificationAnswersPayload
import com.meltarix.portal.android.securityverification.network.rest.SecurityVerificationRestInterface
import com.meltarix.portal.android.securityverification.network.rest.UserAnswersRestInterface
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import java.util.Locale

import okhttp3.OkHttpClient

import retrofit2.Response

class SecurityVerificationNetworkCommunicator(
    mailCommunicator: MailCommunicator,
    private val okHttpClient: OkHttpClient,
    serviceScopeProvider: ServiceScopeProvider
) : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider), SecurityVerificationCommunicator {
    private var context: Context? = null

    override fun initService(context: Context) {
        this.pac = mailCommunicator.requestPAC()
        this.pac?.let {
            this.confirmationMetadataService = RetrofitServiceBuilder(context, it.securityNotificationLoginMetadata)
                    .setOkHttpClient(okHttpClient)
                    .build(SecurityVerificationRestInterface::class.java)
            this.userAnswerService = RetrofitServiceBuilder(context, it.securityNotificationAnswersUri)
                    .setOkHttpClient(okHttpClient)
                    .build(UserAnswersRestInterface::class.java)
        }
    }

    /**
     * Declared after initService but part of the state it fills. The PAC and both services are
     * assigned together, and readiness is judged from the PAC.
     */
    private var pac: PacExposer? = null
    private var confirmationMetadataService: SecurityVerificationRestInterface? = null
    private var userAnswerService: UserAnswersRestInterface? = null

    override fun isCommunicatorReady() : Boolean {
        // pac is non-null only after a let block in initService that also assigned both services,
        // so a true result means both interfaces exist.
        return pac != null
    }

    /**
     * Suspendable command for retrieving the metadata of a confirmation process.
     */
    override suspend fun requestConfirmationMetadata(
        confirmationUuid: String
    ): Response<ConfirmationProcessMetadataResponse> {
        // Turns the default locale into a lowercase tag with hyphens, so en_US becomes "en-us" and
        // de_DE becomes "de-de". The tag is computed once before the call and sent as the accept
        // language.
        val acceptLanguage = Locale.getDefault().toString().lowercase(Locale.getDefault()).replace( "_", "-")

        return executeNetworkCallable {
            confirmationMetadataService?.confirmationProcessMetadata(
                it,
                acceptLanguage,
                ConfirmationProcessPayload(confirmationUuid)
            ) ?: throw RequestException("restService is not initialized yet")
        }
    }

    /**
     * Suspendable command for sending the user's answer to the server.
     */
    override suspend fun sendUserAnswer(confirmationUuid: String, userAnswer: UserAnswer): Response<Any> {
        return executeNetworkCallable {
            // A missing userAnswerService makes the call throw instead of sending. The payload
            // pairs the confirmation id with the answer as given.
            userAnswerService?.securityVerificationAnswers(
                it,
                SecurityVerificationAnswersPayload(confirmationUuid, userAnswer)
            ) ?: throw RequestException("restService is not initialized yet")
        }
    }
}
