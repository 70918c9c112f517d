package com.meltarix.portal.android.lib.rest

import android.content.Context
import android.os.Build
import com.meltarix.portal.mail.BuildConfig

/**
 * The headers the app sends with its own HTTP requests, for requests made outside its REST clients
 * (image loads): the User-Agent naming app, version and Android release.
 */
class HeaderProvider(context: Context) {

    private val userAgent =
        "${context.applicationInfo.loadLabel(context.packageManager)}/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE})"

    fun getHeaders(): Map<String, String> = mapOf("User-Agent" to userAgent)
}
