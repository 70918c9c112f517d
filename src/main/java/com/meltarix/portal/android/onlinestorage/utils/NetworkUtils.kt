/*
 * Tells whether the device has a connected active network, using the deprecated NetworkInfo API.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils(private val context: Context) {

    @Suppress("DEPRECATION")
    fun hasActiveNetworkConnection(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the result is null and so false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
