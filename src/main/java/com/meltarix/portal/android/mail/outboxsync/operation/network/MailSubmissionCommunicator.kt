package com.meltarix.portal.android.mail.outboxsync.operation.network

import com.meltarix.portal.android.lib.RequestException
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Submits (sends) a mail for an account, optionally as the forward of or reply to a stored mail.
 */
interface MailSubmissionCommunicator {

    @Throws(RequestException::class)
    fun submitMail(requestBody: MailSubmissionRequestBody, forwardedMailId: String?, repliedMailId: String?): Response<ResponseBody>
}
