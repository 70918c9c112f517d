package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.net.Uri
import java.util.Locale

object GeoIntentUriProvider {

    /** A geo: URI that maps apps open with a pin at the location. */
    @JvmStatic
    fun getGeoUri(locationData: LocationData): Uri {
        val position = String.format(Locale.US, "%f,%f", locationData.latitude, locationData.longitude)
        return Uri.parse("geo:$position?q=$position")
    }
}
