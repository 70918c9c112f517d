package com.meltarix.portal.android.mail.trusteddialog

import android.content.Context
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import de.web.mobile.android.mail.R

/** What a trusted sender's row shows: the avatar logo from the logo service, if the mail has one. */
class TrustedConfiguration(val trustedAvatarUrl: String?) {
    fun shouldShowTrustedAvatarLogo(): Boolean = trustedAvatarUrl != null
}

class TrustedDialogRepo(private val context: Context) {

    fun createTrustedConfiguration(item: MailListMailItem): TrustedConfiguration =
        TrustedConfiguration(item.trustedLogoId?.takeIf { it.isNotEmpty() }?.let { context.getString(R.string.trusted_logo_base_url) + it })
}
