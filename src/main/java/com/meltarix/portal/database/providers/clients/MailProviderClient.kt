package com.meltarix.portal.database.providers.clients

import android.content.Context
import com.meltarix.portal.android.database.room.RoomMailProvider

/**
 * Writes the mail table through [RoomMailProvider], so that its observers hear of it.
 */
class MailProviderClient(private val context: Context) {

    fun deleteMailsByUuid(uuids: Array<String>) {
        context.contentResolver.delete(
            RoomMailProvider.getMailUri(RoomMailProvider.getAuthority(context)),
            "remote_mail_uid IN (${uuids.joinToString(",") { "?" }})",
            uuids,
        )
    }
}
