package com.meltarix.portal.android.mail.draftsync.network

import com.fasterxml.jackson.annotation.JsonProperty

/** A draft as it is uploaded. */
data class DraftUploadRequestBody(
    @JsonProperty("from") val from: String?,
    @JsonProperty("to") val to: List<String>,
    @JsonProperty("subject") val subject: String?,
    @JsonProperty("body") val body: String?,
)

/** A stored draft's headers; [mailURI] is its URI on the mail service, its last segment the mail uid. */
data class MailMetaInfo(
    @JsonProperty("mailURI") val mailURI: String,
    @JsonProperty("from") val from: String?,
    @JsonProperty("to") val to: List<String>,
    @JsonProperty("subject") val subject: String?,
    @JsonProperty("date") val date: Long,
)

data class MailMetaInfoResponse(@JsonProperty("mails") val mails: List<MailMetaInfo>)
