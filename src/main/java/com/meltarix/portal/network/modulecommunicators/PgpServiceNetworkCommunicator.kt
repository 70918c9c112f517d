/*
 * Wraps a PGP REST service built from the PAC's pgpServiceUri. It covers the PGP settings, the
 * private key safe, and an encrypted changelog that can be read, replaced and deleted. Each method
 * runs its call through the inherited executeNetworkCallable, passing the value supplied there as
 * the first argument. Each method also dereferences restService with !!, so initService must have
 * found a PAC first.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.android.pgp.trinity.rest.PgpServiceCommunicator
import com.meltarix.android.pgp.trinity.rest.TrinityPGPRestService
import com.meltarix.android.pgp.trinity.rest.data.PGPSettings
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

class PgpServiceNetworkCommunicator(
    mailCommunicator: MailCommunicator,
    serviceScopeProvider: ServiceScopeProvider
) : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider), PgpServiceCommunicator {

    private var restService: TrinityPGPRestService? = null

    override fun isCommunicatorReady() = restService != null

    override fun initService(context: Context) {
        val pac = mailCommunicator.requestPAC()
        // A null PAC leaves restService unchanged, so after a first failed attempt
        // isCommunicatorReady keeps returning false.
        pac?.let {
            restService = RetrofitServiceBuilder(context, it.pgpServiceUri).build(TrinityPGPRestService::class.java)
        }
    }

    override fun getPGPSettings(): Response<PGPSettings> = executeNetworkCallable {
        restService!!.getPGPSettings(it)
    }

    override fun getPrivateKeySafe(): Response<ResponseBody> = executeNetworkCallable {
        restService!!.getPrivateKeySafe(it)
    }

    override fun getEncryptedChangelog(eTag: String?): Response<ResponseBody> = executeNetworkCallable {
        restService!!.getEncryptedChangelog(it, eTag)
    }

    /**
     * Both the eTag and the body may be null, and they are handed to the REST interface as given.
     */
    override fun putEncryptedChangelog(eTag: String?, typedFile: RequestBody?): Response<ResponseBody> = executeNetworkCallable {
        restService!!.putEncryptedChangelog(it, eTag, typedFile)
    }

    override fun deleteEncryptedChangelog(): Response<ResponseBody> = executeNetworkCallable {
        restService!!.deleteEncryptedChangelog(it)
    }
}
