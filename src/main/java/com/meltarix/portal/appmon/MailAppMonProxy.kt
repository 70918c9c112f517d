package com.meltarix.portal.appmon

import android.content.Context
import com.meltarix.portal.android.lib.appmon.events.AppMonEvent
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import de.web.mobile.android.mail.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException

/**
 * The app's link to application monitoring (AppMon): request timings are reported here, and with
 * [FeatureEnum.APP_MON] on, each event is posted as JSON to the AppMon endpoint (with it off,
 * events are dropped). A failed post is only logged.
 */
class MailAppMonProxy(
    context: Context,
    private val okHttpClient: OkHttpClient,
    private val featureManager: FeatureManager,
) {
    private val appMonUrl = context.getString(R.string.appmon_url)

    fun trackRequest(url: String, code: Int, durationMillis: Long) {
        Timber.d("AppMon request %s -> %d in %d ms", url, code, durationMillis)
    }

    fun sendEvent(event: AppMonEvent) {
        if (!featureManager.isFeatureEnabled(FeatureEnum.APP_MON)) {
            Timber.v("AppMon off, dropped %s", event.name)
            return
        }
        val body = JSONObject().put("name", event.name).put("values", JSONObject(event.values)).toString()
        val request = Request.Builder().url(appMonUrl).post(body.toRequestBody(JSON)).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.w(e, "AppMon event %s failed", event.name)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
