/*
 * Declares the blocking calls that the draft sync module makes for one account. They upload,
 * replace and delete drafts and read draft headers, preview text and bodies. Each call returns the
 * Retrofit Response, so callers check the HTTP code themselves, and @Throws puts RequestException
 * into the signature that Java callers see.
 */
package com.meltarix.portal.android.mail.draftsync.rest

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.draftsync.network.DraftUploadRequestBody
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfoResponse
import okhttp3.ResponseBody
import retrofit2.Response

/** The draft sync module's calls of one account. */
interface DraftSyncServiceCommunicator {

    @Throws(RequestException::class)
    fun uploadDraft(draftUploadRequestBody: DraftUploadRequestBody): Response<ResponseBody>

    /**
     * Unlike uploadDraft, which hands back the raw body, the answer here is parsed as MailMetaInfo
     * for the draft that [mailUid] names.
     */
    @Throws(RequestException::class)
    fun replaceDraft(draftUploadRequestBody: DraftUploadRequestBody, mailUid: String): Response<MailMetaInfo>

    /** Moves the drafts to the trash, or with [moveToTrash] false deletes them for good. */
    @Throws(RequestException::class)
    fun deleteDrafts(mailUris: List<String>, moveToTrash: Boolean): Response<ResponseBody>

    @Throws(RequestException::class)
    fun getDraftPreviewText(mailUid: String): Response<ResponseBody>

    @Throws(RequestException::class)
    fun getDraftHeaders(mailUid: String): Response<MailMetaInfo>

    /**
     * Takes the same count, condition list and eTag as
     * MailSyncRetrofitRestInterface.getMessagesHeaders, but names the result as
     * MailMetaInfoResponse.
     */
    @Throws(RequestException::class)
    fun getDraftsHeaders(numberOfMessages: Int?, conditions: List<String>, eTag: String?): Response<MailMetaInfoResponse>

    @Throws(RequestException::class)
    fun getDraftsBody(mailUid: String): Response<ResponseBody>
}
