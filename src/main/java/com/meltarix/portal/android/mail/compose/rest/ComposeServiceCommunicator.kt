package com.meltarix.portal.android.mail.compose.rest

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.compose.identities.Identity
import com.meltarix.portal.android.mail.compose.network.models.IdentitiesResponse
import okhttp3.ResponseBody
import retrofit2.Response

/** The compose module's calls of one account: identities, the recipient check and thumbnails. */
interface ComposeServiceCommunicator {

    @Throws(RequestException::class)
    suspend fun downloadIdentities(): Response<IdentitiesResponse>

    @Throws(RequestException::class)
    suspend fun updateIdentityName(emailAddress: String, identity: Identity): Response<ResponseBody>

    @Throws(RequestException::class)
    suspend fun areRecipientsValid(emailAddresses: List<String>): Response<Map<String, String>>

    /** The thumbnail of an attachment, [width] x [height] pixels. */
    @Throws(RequestException::class)
    suspend fun downloadAttachments(mailUri: String?, attachmentId: String?, width: Int, height: Int): Response<ResponseBody>
}
