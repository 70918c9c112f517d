package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import com.meltarix.portal.android.onlinestorage.module.R
import java.util.Date

/** When the photo was taken, or else when the file was last changed. */
class DateAspectViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    AspectViewHolder(inflater, parent, R.string.cloud_aspect_date) {

    fun update(date: Date) {
        val context = itemView.context
        setText("${DateFormat.getDateFormat(context).format(date)} ${DateFormat.getTimeFormat(context).format(date)}")
    }
}
