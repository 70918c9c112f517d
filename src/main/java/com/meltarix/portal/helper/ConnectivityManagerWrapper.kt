package com.meltarix.portal.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * What the system knows about the active network connection.
 */
class ConnectivityManagerWrapper(context: Context) {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    private fun activeNetwork(): NetworkInfo? = connectivityManager.activeNetworkInfo

    /** The type of the active network, e.g. "WIFI" or "MOBILE"; null without one. */
    @Suppress("DEPRECATION")
    fun getActiveNetworkTypeName(): String? = activeNetwork()?.typeName
}
