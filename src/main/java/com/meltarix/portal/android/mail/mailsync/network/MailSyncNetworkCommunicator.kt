package com.meltarix.portal.android.mail.mailsync.network

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.mailsync.data.FoldersResponse
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Interface to encapsulate communicator by calling corresponding REST api endpoints.
 *
 */
interface MailSyncNetworkCommunicator {
    /**
     * Connect to REST api corresponding endpoint and return synced folders from the server. The returned [Response]
     * will contains information whether current call was success or failed.
     *
     * @param foldersEtag ETag of the locally known folder list.
     * @return Folders wrapped in [FoldersResponse] and represented as [retrofit2.Response].
     */
    @Throws(RequestException::class, IOException::class)
    fun getFolders(foldersEtag: String?): Response<FoldersResponse>

    /**
     * Connect to REST api corresponding endpoint and return message headers from the server. The returned [Response]
     * will contains information whether current call was success or failed.
     *
     * @param mailsUri Folder uri to details of all messages for specific folder.
     * @param numberOfMessages Maximum number of messages to be fetched.
     * @param conditions Conditions the returned messages have to match.
     * @param eTag ETag of the previous response.
     * @return Message headers details wrapped represented as [retrofit2.Response].
     */
    @Throws(RequestException::class, IOException::class)
    fun getMessagesHeaders(
        mailsUri: String?,
        numberOfMessages: Int?,
        conditions: List<String>,
        eTag: String?
    ): Response<RestMessagesHeadersListResponse>

    /**
     * Connect to REST api corresponding endpoint and return message Ids from the server. The returned [Response]
     * will contains information whether current call was success or failed.
     *
     * @param mailsUri Folder uri to details of all messages for specific folder.
     * @param condition Additional condition for fetching message Ids from the server.
     * @param eTag ETag of the previous response.
     * @return Message Ids wrapped represented as [retrofit2.Response].
     */
    @Throws(RequestException::class, IOException::class)
    fun getMessagesIds(
        mailsUri: String?,
        condition: String?,
        eTag: String?
    ): Response<ResponseBody>

    /**
     * Sends the mail backend a batch update: each of [changes] (folderType, folderIdentifier, seen,
     * flagged or deleted) is made on the mails of [mailUris].
     */
    @Throws(RequestException::class, IOException::class)
    fun updateMails(mailUris: List<String>, changes: Map<String, Any?>): Response<ResponseBody>
}
