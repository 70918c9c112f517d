/*
 * Sends outgoing mail through a Retrofit REST interface whose base URL comes from the PAC's
 * mailServiceBaseUri, using the shared OkHttpClient. initService builds the interface. submitMail
 * passes it the value supplied by the inherited executeNetworkCallable, together with the request
 * body and the optional forwarded and replied mail ids.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.android.mail.outboxsync.operation.network.MailSubmissionCommunicator
import com.meltarix.portal.android.mail.outboxsync.operation.network.MailSubmissionRequestBody
import com.meltarix.portal.android.mail.outboxsync.operation.network.MailSubmissionRetrofitRestInterface
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Response

class OutboxSyncNetworkCommunicator(
    mailCommunicator: MailCommunicator,
    private val okHttpClient: OkHttpClient,
    serviceScopeProvider: ServiceScopeProvider
) : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider), MailSubmissionCommunicator {

    private var restService: MailSubmissionRetrofitRestInterface? = null

    override fun isCommunicatorReady() = restService != null

    override fun initService(context: Context) {
        val pac = mailCommunicator.requestPAC()
        pac?.let {
            // Each call that finds a PAC rebuilds the service. With no PAC, any existing service
            // is kept as it is.
            restService = RetrofitServiceBuilder(context, it.mailServiceBaseUri)
                .setOkHttpClient(okHttpClient)
                .build(MailSubmissionRetrofitRestInterface::class.java)
        }
    }

    override fun submitMail(
        requestBody: MailSubmissionRequestBody,
        forwardedMailId: String?,
        repliedMailId: String?
    ): Response<ResponseBody> =
        executeNetworkCallable {
            // restService is dereferenced with !!, so callers must see isCommunicatorReady return
            // true before submitting.
            restService!!.sendMessage(
                it, requestBody, forwardedMailId, repliedMailId, true
            )
        }
}
