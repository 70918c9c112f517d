/*
 * Looks up public PGP keys by email address through a directory REST service built from the PAC's
 * pgpDirectoryBaseUri. initService must succeed before getPublicKeyByEmail is called, and
 * isCommunicatorReady reports whether it has.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.android.pgp.trinity.rest.PgpDirectoryCommunicator
import com.meltarix.android.pgp.trinity.rest.TrinityPGPDirectoryRestService
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import okhttp3.ResponseBody

import retrofit2.Response

class PgpDirectoryNetworkCommunicator(
    mailCommunicator: MailCommunicator,
    serviceScopeProvider: ServiceScopeProvider
) : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider), PgpDirectoryCommunicator {

    private var restService: TrinityPGPDirectoryRestService? = null

    override fun isCommunicatorReady() = restService != null

    override fun initService(context: Context) {
        val pac = mailCommunicator.requestPAC()
        pac?.let {
            // No OkHttpClient is passed to the builder here, unlike the mail and net-id
            // communicators.
            restService = RetrofitServiceBuilder(context, it.pgpDirectoryBaseUri)
                    .build(TrinityPGPDirectoryRestService::class.java)
        }
    }

    override fun getPublicKeyByEmail(email: String, eTag: String?): Response<ResponseBody> =
        executeNetworkCallable { restService!!.getPublicKeyByEmail(it, email, eTag) }
}
