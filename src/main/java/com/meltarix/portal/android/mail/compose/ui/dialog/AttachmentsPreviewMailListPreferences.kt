package com.meltarix.portal.android.mail.compose.ui.dialog

import android.content.Context

/** Whether the rows of the mail list show the names of their attachments. */
class AttachmentsPreviewMailListPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("attachments_preview", Context.MODE_PRIVATE)

    val isPreviewShown: Boolean
        get() = prefs.getBoolean("show_in_mail_list", true)
}
