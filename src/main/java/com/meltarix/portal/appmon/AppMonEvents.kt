package com.meltarix.portal.appmon

import com.meltarix.portal.android.lib.appmon.events.AppMonEvent

/**
 * The app's own AppMon events, which carry no values.
 */
object AppMonEvents {

    @JvmField
    val INBOX_AD_HIDDEN_WHILE_COPYING: AppMonEvent = event("inbox_ad_hidden_while_copying")

    private fun event(name: String) = object : AppMonEvent(name) {
        override val values: Map<String, Any> = emptyMap()
    }
}
