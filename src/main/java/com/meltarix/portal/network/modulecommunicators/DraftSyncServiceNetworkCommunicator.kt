/*
 * Talks to the mail server about drafts: it uploads and replaces drafts, reads their headers,
 * preview text and bodies, and moves drafts to the trash. One Retrofit DraftRestService is built
 * from the PAC's mail service base URI on first use. Every operation runs as a lambda through
 * executeNetworkCallable, which checks readiness and starts the service first. Each lambda
 * receives the callable's argument and passes it first to the REST method.
 */
package com.meltarix.portal.network.modulecommunicators

import android.content.Context

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.retrofit.RetrofitServiceBuilder
import com.meltarix.portal.android.mail.draftsync.network.DraftUploadRequestBody
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfoResponse
import com.meltarix.portal.android.mail.draftsync.rest.DraftRestService
import com.meltarix.portal.android.mail.draftsync.rest.DraftSyncServiceCommunicator
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.ModuleNetworkCommunicator
import com.meltarix.portal.network.ServiceScopeProvider

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class DraftSyncServiceNetworkCommunicator(
        mailCommunicator: MailCommunicator,
        serviceScopeProvider: ServiceScopeProvider)
    : ModuleNetworkCommunicator(mailCommunicator, serviceScopeProvider), DraftSyncServiceCommunicator {

    /**
     * Null until initService finds a PAC; its null state is exactly what isCommunicatorReady
     * reports.
     */
    private var restService: DraftRestService? = null

    @Throws(RequestException::class)
    override fun uploadDraft(draftUploadRequestBody: DraftUploadRequestBody): Response<ResponseBody> {
        return executeNetworkCallable { restService!!.uploadDraft(it, draftUploadRequestBody) }
    }

    @Throws(RequestException::class)
    override fun replaceDraft(draftUploadRequestBody: DraftUploadRequestBody, mailUid: String): Response<MailMetaInfo> {
        // The mail UID picks which stored draft the uploaded body replaces; the response carries
        // the draft's meta info.
        return executeNetworkCallable { restService!!.replaceDraft(it, mailUid, draftUploadRequestBody) }
    }

    @Throws(RequestException::class)
    override fun deleteDrafts(mailUris: List<String>, moveToTrash: Boolean): Response<ResponseBody> {
        return executeNetworkCallable {

            // The JSON is built inside the callable, so it is built again each time the callable
            // runs, and a JSONException from generateJson escapes from inside the callable.
            val requestBody = generateJson(mailUris).toByteArray()
                    .toRequestBody("application/vnd.ui.trinity.message.batchupdate-v2+json".toMediaTypeOrNull())

            // Deletion is a batch move to the trash folder, sent with the batch-update v2 media
            // type.
            restService!!.moveMessagesToTrash(it, requestBody)
        }
    }

    /**
     * Builds the batch-update body that moves mails to the trash and clears their flag. For ["u1",
     * "u2"] the result holds folderType "TRASH", flagged false and mailURIs ["u1","u2"]. An empty
     * list gives an empty mailURIs array.
     */
    @Throws(JSONException::class)
    private fun generateJson(mailUris: List<String>): String {
        val jsonObject = JSONObject()
        jsonObject.put("folderType", "TRASH")
        jsonObject.put("flagged", false)
        jsonObject.put("mailURIs", JSONArray(mailUris))
        return jsonObject.toString()
    }

    @Throws(RequestException::class)
    override fun getDraftPreviewText(mailUid: String): Response<ResponseBody> {
        return executeNetworkCallable { restService!!.getDraftPreviewText(it, mailUid) }
    }

    @Throws(RequestException::class)
    override fun getDraftHeaders(mailUid: String): Response<MailMetaInfo> {
        return executeNetworkCallable { restService!!.getDraftHeaders(it, mailUid) }
    }

    @Throws(RequestException::class)
    override fun getDraftsHeaders(numberOfMessages: Int?, conditions: List<String>, eTag: String?)
            : Response<MailMetaInfoResponse> {

        // numberOfMessages and eTag may be null; they are passed to the REST interface unchanged,
        // along with the condition list.
        return executeNetworkCallable { restService!!.getDraftsHeaders(it, numberOfMessages, conditions, eTag) }
    }

    @Throws(RequestException::class)
    override fun getDraftsBody(mailUid: String): Response<ResponseBody> {
        return executeNetworkCallable { restService!!.getDraftBody(it, mailUid) }
    }

    /**
     * Ready exactly when the single REST service has been built.
     */
    override fun isCommunicatorReady() = restService != null

    @Throws(RequestException::class)
    override fun initService(context: Context) {
        // The PAC is requested again here, and a null result leaves restService unset.
        val pac = mailCommunicator.requestPAC()
        if (pac != null) {
            restService = RetrofitServiceBuilder(context, pac.mailServiceBaseUri)
                    .build(DraftRestService::class.java)
        }
    }
}
