package com.meltarix.portal.mail.maillist.view.ads

import android.content.Context

/** The debug setting that offers the swipe upsell whatever the account's features say. */
class Swipe2UpsellDebugPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("swipe2upsell_debug", Context.MODE_PRIVATE)

    val isEntryPointForced: Boolean
        get() = prefs.getBoolean("force_entry_point", false)
}
