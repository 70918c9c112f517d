package com.meltarix.portal.network

import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.manager.TrafficControlProvider
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Traffic control: a 503 with Retry-After (seconds) pauses all requests for that long; requests in
 * the pause fail at once with an [IOException] instead of reaching the server.
 */
class TrafficControlInterceptor(
    private val trafficControlProvider: TrafficControlProvider,
    private val mailAppMonProxy: MailAppMonProxy,
    private val featureManager: FeatureManager,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!featureManager.isFeatureEnabled(FeatureEnum.TRAFFIC_CONTROL)) return chain.proceed(chain.request())
        val now = System.currentTimeMillis()
        if (now < trafficControlProvider.pausedUntilMillis) {
            throw IOException("Traffic control: requests paused until ${trafficControlProvider.pausedUntilMillis}")
        }
        val response = chain.proceed(chain.request())
        val retryAfter = response.header("Retry-After")?.toLongOrNull()
        if (response.code == 503 && retryAfter != null) {
            trafficControlProvider.pausedUntilMillis = now + retryAfter * 1000
            mailAppMonProxy.trackRequest(chain.request().url.toString(), response.code, 0)
        }
        return response
    }
}
