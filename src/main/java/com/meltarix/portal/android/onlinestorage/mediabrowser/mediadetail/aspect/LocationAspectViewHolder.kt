package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.LocationData
import com.meltarix.portal.android.onlinestorage.module.R
import java.util.Locale

/** Where the photo was taken; the card shows only for media with a location. */
class LocationAspectViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    AspectViewHolder(inflater, parent, R.string.cloud_aspect_location) {

    init {
        itemView.visibility = View.GONE
    }

    fun update(locationData: LocationData) {
        setText(String.format(Locale.getDefault(), "%.5f, %.5f", locationData.latitude, locationData.longitude))
        itemView.visibility = View.VISIBLE
    }

    /** Makes the card clickable; [showIndicator] says whether it shows that. */
    fun setOnClickListener(listener: View.OnClickListener, showIndicator: Boolean) {
        setClickListener(listener)
        if (!showIndicator) {
            itemView.findViewById<View>(R.id.aspect_indicator).visibility = View.GONE
        }
    }
}
