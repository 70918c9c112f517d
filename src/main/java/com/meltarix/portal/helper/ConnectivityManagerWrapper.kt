@file:Suppress("DEPRECATION")

package com.meltarix.portal.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

/**
 * What the system knows about the active network connection.
 */
class ConnectivityManagerWrapper(context: Context) {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun activeNetwork(): NetworkInfo? = connectivityManager.activeNetworkInfo

    /** The type of the active network, e.g. "WIFI" or "MOBILE"; null without one. */
    fun getActiveNetworkTypeName(): String? = activeNetwork()?.typeName

    fun isConnectedToInternet(): Boolean = activeNetwork()?.isConnected == true

    fun hasWifi(): Boolean = activeNetwork()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    fun hasMobileInternet(): Boolean =
        activeNetwork()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_MOBILE } == true

    /** The mobile network type of the active network, one of TelephonyManager's NETWORK_TYPE_ values. */
    fun getActiveNetworkType(): Int = activeNetwork()?.subtype ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
}
