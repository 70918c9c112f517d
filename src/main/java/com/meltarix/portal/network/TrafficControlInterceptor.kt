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
 * the pause fail at once with an [IOException] instead of reaching the server. Requests carry the
 * debug settings' X-UI-App-Test header when one is set; the debug settings can also switch traffic
 * control on or off whatever the configuration says.
 */
class TrafficControlInterceptor(
    private val trafficControlProvider: TrafficControlProvider,
    private val mailAppMonProxy: MailAppMonProxy,
    private val featureManager: FeatureManager,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val enabled = when (trafficControlProvider.mode) {
            1 -> true
            2 -> false
            else -> featureManager.isFeatureEnabled(FeatureEnum.TRAFFIC_CONTROL)
        }
        if (!enabled) return chain.proceed(chain.request())
        val now = System.currentTimeMillis()
        if (now < trafficControlProvider.pausedUntilMillis) {
            throw IOException("Traffic control: requests paused until ${trafficControlProvider.pausedUntilMillis}")
        }
        val testHeader = trafficControlProvider.testHeader
        val request = if (testHeader.isEmpty()) chain.request() else chain.request().newBuilder().header("X-UI-App-Test", testHeader).build()
        val response = chain.proceed(request)
        val retryAfter = response.header("Retry-After")?.toLongOrNull()
        if (response.code == 503 && retryAfter != null) {
            trafficControlProvider.pausedUntilMillis = now + retryAfter * 1000
            mailAppMonProxy.trackRequest(chain.request().url.toString(), response.code, 0)
        }
        return response
    }
}
