package com.meltarix.portal.android.mail.compose

import android.content.Context
import com.meltarix.portal.core.MailComposeModulePlugin
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl

/**
 * Entry point of mail compose. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object ComposeModule {

    lateinit var context: Context
        private set

    lateinit var plugin: MailComposeModulePlugin
        private set

    lateinit var trackingCrashesAdapter: TrackingCrashesAdapterImpl
        private set

    fun init(
        context: Context,
        plugin: MailComposeModulePlugin,
        trackingCrashesAdapter: TrackingCrashesAdapterImpl,
    ) {
        this.context = context
        this.plugin = plugin
        this.trackingCrashesAdapter = trackingCrashesAdapter
    }
}
