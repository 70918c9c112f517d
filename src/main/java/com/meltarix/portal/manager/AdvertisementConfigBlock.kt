package com.meltarix.portal.manager

import android.content.Context

/**
 * The ads' block of the remote configuration, as stored in the "advertisement_config" prefs under
 * the names of the properties below; what is not stored has its default.
 */
class AdvertisementConfigBlock(context: Context) {

    private val prefs = context.getSharedPreferences("advertisement_config", Context.MODE_PRIVATE)

    /** The most pixel URLs of one kind kept for an ad. */
    val maxNumberOfMultiTrackingUrls: Int
        get() = prefs.getInt("maxNumberOfMultiTrackingUrls", 5)
}
