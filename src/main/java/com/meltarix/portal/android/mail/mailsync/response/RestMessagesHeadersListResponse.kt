package com.meltarix.portal.android.mail.mailsync.response

/**
 * The headers of a folder's mails; [etag] changes whenever the list does.
 */
data class RestMessagesHeadersListResponse(
    val mails: List<RestMessageHeaderResponse> = emptyList(),
    val etag: String? = null,
)
