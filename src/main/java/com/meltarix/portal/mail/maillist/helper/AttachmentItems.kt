package com.meltarix.portal.mail.maillist.helper

import android.content.Context
import android.text.format.Formatter
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView

/** The attachment as the list row names it: its file name (or type) and its size. */
fun AttachmentEntity.convertToMailListAttachmentViewDataItem(context: Context): MailListAttachmentView.DataItem =
    MailListAttachmentView.DataItem(fileName ?: contentType, Formatter.formatShortFileSize(context, estimatedSize))
