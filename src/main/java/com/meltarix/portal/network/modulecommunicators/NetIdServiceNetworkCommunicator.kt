/*
 * Builds a Retrofit client for the shared-login token endpoint from the PAC that the mail
 * communicator supplies, and uses it to request a shared login URL. initService must run first. It
 * records the PAC and context on every call but creates the REST interface only once, reusing it
 * later. Each request goes through the inherited executeNetworkCallable, and the token string it
 * supplies has its label stripped before being put into the payload.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.rest.PacExposer
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.android.mail.netid.network.api.NetIdServiceCommunicator
import com.meltarix.portal.android.mail.netid.network.api.NetIdSharedLoginTokenRestInterface
import com.meltarix.portal.android.mail.netid.network.api.SharedLoginPayload
import com.meltarix.portal.android.mail.netid.network.api.SharedLoginUrlResponse
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import okhttp3.OkHttpClient

import retrofit2.Response

class NetIdServiceNetworkCommunicator(
    mailCommunicator: MailCommunicator,
    private val okHttpClient: OkHttpClient,
    serviceScopeProvider: ServiceScopeProvider
) : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider), NetIdServiceCommunicator {

    /**
     * Stays null until initService finds a PAC, and isCommunicatorReady judges readiness from this
     * field alone.
     */
    private var sharedLoginTokenService: NetIdSharedLoginTokenRestInterface? = null
    private lateinit var context: Context
    private var pac: PacExposer? = null

    override fun initService(context: Context) {
        pac = mailCommunicator.requestPAC()
        this.context = context

        pac?.let {
            // Only the first initialization that has a PAC builds the service, so a later PAC with
            // a different netIdSharedLoginUri does not replace it.
            if (sharedLoginTokenService == null) {
                sharedLoginTokenService = RetrofitServiceBuilder(context, it.netIdSharedLoginUri)
                        .setOkHttpClient(okHttpClient)
                        .build(NetIdSharedLoginTokenRestInterface::class.java)
            }
        }
    }

    override fun isCommunicatorReady() = sharedLoginTokenService != null

    override suspend fun requestSharedLoginUrl(
        followUrl: String,
        loginHint: String
    ): Response<SharedLoginUrlResponse> =
        executeNetworkCallable { accessToken ->
            sharedLoginTokenService?.sharedLoginUrl(
                SharedLoginPayload(
                    withoutBearer(accessToken),
                    loginHint,
                    followUrl
                )
            ) ?: throw RequestException("restService is not initialized yet")
        }

    /**
     * Get the pure access token without the Bearer label.
     */
    private fun withoutBearer(authorization: String): String {
        // Splits on single spaces and returns the second piece, so "Bearer abc123" yields
        // "abc123". The input needs at least one space.
        val bearerSplit = authorization.split(' ')
        return bearerSplit[1]
    }
}
