package com.meltarix.portal.mail.maillist.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The attachments of a mail under its row: name and size of each. */
class MailListAttachmentView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    data class DataItem(val name: String, val size: String)

    fun setAttachments(items: List<DataItem>) {
        text = items.joinToString("  ") { "${it.name} (${it.size})" }
        visibility = if (items.isEmpty()) GONE else VISIBLE
    }
}
