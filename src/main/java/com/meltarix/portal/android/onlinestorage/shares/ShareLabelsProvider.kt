/*
 * Turns a resource's share, and whether it has expired, into the status text the share screen
 * shows.
 */
package com.meltarix.portal.android.onlinestorage.shares

import android.content.Context
import android.text.format.DateFormat
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Share
import java.util.Date

/** The texts that tell how a resource is shared. */
class ShareLabelsProvider(private val context: Context) {

    fun getShareStatusLabel(share: Share?, expired: Boolean): String {
        val expirationDate = share?.expirationDate
        // The cases are checked in order: no share gives "not shared", and an expired share gives
        // "expired" even when it has a date. A date then gives "expires" with the date in the
        // device's date format, and a share with no date gives "active".
        return when {
            share == null -> context.getString(R.string.cloud_share_not_shared)
            expired -> context.getString(R.string.cloud_share_link_expired)
            expirationDate != null -> context.getString(
                R.string.cloud_share_link_expires,
                DateFormat.getDateFormat(context).format(Date(expirationDate))
            )
            else -> context.getString(R.string.cloud_share_link_active)
        }
    }
}
