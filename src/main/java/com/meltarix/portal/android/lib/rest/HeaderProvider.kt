package com.meltarix.portal.android.lib.rest

import android.content.Context
import android.os.Build
import com.meltarix.portal.mail.BuildConfig

/**
 * Values of the app's own request headers.
 */
class HeaderProvider(context: Context) {

    /** The X-UI-App header: the app's package and version, e.g. "de.web.mobile.android.mail/7.29". */
    val xuiAppHeader: String = context.packageName + "/" +
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    private val userAgent =
        "${context.applicationInfo.loadLabel(context.packageManager)}/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE})"

    /** The headers for requests made outside the REST clients (image loads): the User-Agent. */
    fun getHeaders(): Map<String, String> = mapOf("User-Agent" to userAgent)
}
