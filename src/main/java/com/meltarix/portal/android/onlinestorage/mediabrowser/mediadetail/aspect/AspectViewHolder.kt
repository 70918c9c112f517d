package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * One card of the media detail: a title and a text, added to [parent] when it is made. A card
 * with a click listener shows an indicator.
 */
abstract class AspectViewHolder(inflater: LayoutInflater, parent: ViewGroup, @StringRes title: Int) {

    protected val itemView: View = inflater.inflate(R.layout.cloud_media_detail_aspect, parent, false)
    private val text: TextView = itemView.findViewById(R.id.aspect_text)
    private val indicator: View = itemView.findViewById(R.id.aspect_indicator)

    init {
        itemView.findViewById<TextView>(R.id.aspect_title).setText(title)
        parent.addView(itemView)
    }

    protected fun setText(value: CharSequence) {
        text.text = value
    }

    protected fun setClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
        itemView.isClickable = listener != null
        indicator.visibility = if (listener != null) View.VISIBLE else View.GONE
    }
}
