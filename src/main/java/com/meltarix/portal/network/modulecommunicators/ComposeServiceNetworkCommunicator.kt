/*
 * Gives the compose screen its server calls: loading and renaming identities, checking recipients,
 * and fetching attachment thumbnails. initService builds three Retrofit services, each against a
 * different base URI from the PAC. Every public call goes through executeNetworkCallable, which
 * runs initService on first use. Each call's lambda passes the callable's argument first to the
 * service method.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.android.mail.compose.identities.Identity
import com.meltarix.portal.android.mail.compose.network.interfaces.DownloadThumbnailService
import com.meltarix.portal.android.mail.compose.network.interfaces.IdentitiesService
import com.meltarix.portal.android.mail.compose.network.interfaces.RecipientValidationService
import com.meltarix.portal.android.mail.compose.network.models.IdentitiesResponse
import com.meltarix.portal.android.mail.compose.network.models.toIdentityUpdateBody
import com.meltarix.portal.android.mail.compose.rest.ComposeServiceCommunicator
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import okhttp3.ResponseBody

import retrofit2.Response

class ComposeServiceNetworkCommunicator(
        mailCommunicator: MailCommunicator,
        serviceScopeProvider: ServiceScopeProvider)
    : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider), ComposeServiceCommunicator {

    /**
     * The three service fields start null and are set together by initService; the calls below
     * rely on the readiness check having run first, so the non-null assertions hold.
     */
    private var identitiesService: IdentitiesService? = null
    private var recipientValidationService: RecipientValidationService? = null
    private var downloadThumbnailService: DownloadThumbnailService? = null

    @Throws(RequestException::class)
    override suspend fun downloadIdentities(): Response<IdentitiesResponse> {
        return executeNetworkCallable { identitiesService!!.getServerSideIdentities(it) }
    }

    @Throws(RequestException::class)
    override suspend fun updateIdentityName(emailAddress: String, identity: Identity): Response<ResponseBody> {
        // The server-side identity is chosen by identity.email, and the body comes from
        // toIdentityUpdateBody on the same identity.
        return executeNetworkCallable { identitiesService!!.updateServerSideIdentity(it, identity.email, identity.toIdentityUpdateBody()) }
    }

    @Throws(RequestException::class)
    override suspend fun areRecipientsValid(emailAddresses: List<String>): Response<Map<String, String>> {
        // The list is turned into an array for the service call; an empty list is sent as an empty
        // array.
        return executeNetworkCallable { recipientValidationService!!.areRecipientsValid(it, emailAddresses.toTypedArray()) }
    }

    @Throws(RequestException::class)
    override suspend fun downloadAttachments(mailUri: String?, attachmentId: String?, width: Int, height: Int): Response<ResponseBody> {
        // The thumbnail size goes into the Accept header, not the URL: width 120 and height 90
        // give "image/vnd.ui.trinity.thumbnail+jpg; width=120; height=90;".
        val acceptHeader = "image/vnd.ui.trinity.thumbnail+jpg; width=$width; height=$height;"
        return executeNetworkCallable { downloadThumbnailService!!.downloadAttachment(it, acceptHeader, mailUri, attachmentId) }
    }

    /**
     * Only recipientValidationService is checked. initService assigns it last, so if it is
     * non-null, the two services built before it are set too.
     */
    override fun isCommunicatorReady() = recipientValidationService != null

    @Throws(RequestException::class)
    override fun initService(context: Context) {
        // A null PAC leaves every service null, so the module stays not ready and the base class
        // throws RequestException.
        val pac = mailCommunicator.requestPAC()
        if (pac != null) {
            downloadThumbnailService = RetrofitServiceBuilder(context, pac.mailServiceBaseUri)
                    .build(DownloadThumbnailService::class.java)
            identitiesService = RetrofitServiceBuilder(context, pac.accountInfoBaseUri)
                    .build(IdentitiesService::class.java)
            // Assigned last on purpose. If an earlier builder throws, this field stays null and
            // readiness stays false.
            recipientValidationService = RetrofitServiceBuilder(context, pac.accountInfoServiceUri)
                    .build(RecipientValidationService::class.java)
        }
    }
}
