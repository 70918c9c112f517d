/*
 * Syncs mail with the server: it lists folders, reads message headers and IDs, and sends batch
 * updates to messages. A MailSyncRetrofitRestInterface is built on first use, against the PAC's
 * mail service base URI and with the injected OkHttpClient. Every call goes through
 * executeNetworkCallable, which starts the service when needed.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.android.mail.mailsync.data.FoldersResponse
import com.meltarix.portal.android.mail.mailsync.network.MailSyncRetrofitRestInterface
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Response

/**
 * Implements the mailsync module's interface of the same simple name, so that interface is written
 * with its full package.
 */
class MailSyncNetworkCommunicator(
        mailCommunicator: MailCommunicator,
        private val okHttpClient: OkHttpClient,
        serviceScopeProvider: ServiceScopeProvider)
    : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider),
        com.meltarix.portal.android.mail.mailsync.network.MailSyncNetworkCommunicator {

    private var restService: MailSyncRetrofitRestInterface? = null

    @Throws(RequestException::class)
    override fun getFolders(foldersEtag: String?): Response<FoldersResponse> {
        return executeNetworkCallable { restService!!.listFolders(it, foldersEtag) }
    }

    @Throws(RequestException::class)
    override fun getMessagesHeaders(mailsUri: String?, numberOfMessages: Int?, conditions: List<String>, eTag: String?)
            : Response<RestMessagesHeadersListResponse> {

        return executeNetworkCallable { restService!!.getMessagesHeaders(it, mailsUri, numberOfMessages, conditions, eTag) }
    }

    @Throws(RequestException::class)
    override fun getMessagesIds(mailsUri: String?, condition: String?, eTag: String?): Response<ResponseBody> {
        // Returns a raw body; any parsing of the IDs happens outside this class.
        return executeNetworkCallable { restService!!.getMessagesIds(it, mailsUri, condition, eTag) }
    }

    @Throws(RequestException::class)
    override fun updateMails(mailUris: List<String>, changes: Map<String, Any?>): Response<ResponseBody> {
        return executeNetworkCallable {
            // The changes map becomes the JSON object, with mailURIs added to it. For changes
            // {"seen": true} and URIs ["u1"], the body is {"seen":true,"mailURIs":["u1"]}. A
            // "mailURIs" key already in changes is overwritten by the put.
            val requestBody = JSONObject(changes).put("mailURIs", JSONArray(mailUris)).toString().toByteArray()
                    .toRequestBody("application/vnd.ui.trinity.message.batchupdate-v2+json".toMediaTypeOrNull())
            restService!!.batchUpdate(it, requestBody)
        }
    }

    @Throws(RequestException::class)
    override fun initService(context: Context) {
        val pac = mailCommunicator.requestPAC()
        if (pac != null) {
            // Unlike the other modules, this service runs on the OkHttpClient passed into the
            // constructor.
            restService = RetrofitServiceBuilder(context, pac.mailServiceBaseUri).setOkHttpClient(okHttpClient).build(MailSyncRetrofitRestInterface::class.java)
        }
    }

    /**
     * Ready only after initService has found a PAC and built the service.
     */
    override fun isCommunicatorReady(): Boolean = restService != null
}
