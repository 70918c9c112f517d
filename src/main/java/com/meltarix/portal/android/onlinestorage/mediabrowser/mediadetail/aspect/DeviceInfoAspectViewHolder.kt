/*
 * A detail card naming the camera; it is hidden when created and shown only once update is given
 * device info.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.DeviceInfo
import com.meltarix.portal.android.onlinestorage.module.R

/** The camera; the card shows only for media that name one. */
class DeviceInfoAspectViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    AspectViewHolder(inflater, parent, R.string.cloud_aspect_device) {

    init {
        itemView.visibility = View.GONE
    }

    fun update(deviceInfo: DeviceInfo) {
        // Missing parts are left out, e.g. a make without a model shows the make alone, with no
        // trailing space.
        setText(listOfNotNull(deviceInfo.make, deviceInfo.model).joinToString(" "))
        itemView.visibility = View.VISIBLE
    }
}
