package com.meltarix.portal.android.mail.mailsync.sync

import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse

/**
 * What a sync has to do to a folder: update the flags of [modified] mails, store the [new] ones and
 * delete the local mails with the ids in [messagesToDelete].
 */
data class SyncChangeSet(
    val modified: List<RestMessageHeaderResponse>,
    val new: List<RestMessageHeaderResponse>,
    val messagesToDelete: List<Long>,
)
