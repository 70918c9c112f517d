package com.meltarix.portal.android.lib.rest

import android.content.Context
import android.os.Build
import com.meltarix.portal.mail.BuildConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's common headers to every request: the User-Agent naming app, version and Android
 * release.
 */
class RequestsInterceptor(context: Context) : Interceptor {

    private val userAgent =
        "${context.applicationInfo.loadLabel(context.packageManager)}/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE})"

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
}
