package com.meltarix.portal.ads

import android.content.res.Configuration
import com.meltarix.portal.MailApplication
import com.meltarix.portal.helper.ConnectivityManagerWrapper

/**
 * Describes the device for targeting: its network and its orientation.
 */
class DeviceTargetingHelper(
    private val mailApplication: MailApplication,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
) {

    /** "wifi", "mobile", ... for the active network; "offline" without one. */
    fun getActiveNetworkName(): String =
        connectivityManagerWrapper.getActiveNetworkTypeName()?.lowercase() ?: OFFLINE

    fun getOrientation(): String =
        if (mailApplication.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) LANDSCAPE else PORTRAIT

    private companion object {
        const val OFFLINE = "offline"
        const val LANDSCAPE = "landscape"
        const val PORTRAIT = "portrait"
    }
}
