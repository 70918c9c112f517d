package com.meltarix.portal.appmon

import com.meltarix.portal.android.lib.appmon.events.AppMonEvent
import timber.log.Timber

/**
 * The app's link to application monitoring (AppMon): request timings are reported here.
 */
class MailAppMonProxy {

    fun trackRequest(url: String, code: Int, durationMillis: Long) {
        Timber.d("AppMon request %s -> %d in %d ms", url, code, durationMillis)
    }

    fun sendEvent(event: AppMonEvent) {
        Timber.d("AppMon event %s %s", event.name, event.values)
    }
}
