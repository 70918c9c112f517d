/*
 * An OkHttp interceptor that times each call and reports its URL, HTTP code and elapsed
 * milliseconds to MailAppMonProxy.
 */
package com.meltarix.portal.network

import com.meltarix.portal.appmon.MailAppMonProxy
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Reports each request's result code and duration to AppMon.
 */
class AppMonNetworkInterceptor(private val mailAppMonProxy: MailAppMonProxy) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val start = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        // The time covers the call up to the moment proceed returns.
        mailAppMonProxy.trackRequest(chain.request().url.toString(), response.code, System.currentTimeMillis() - start)
        return response
    }
}
