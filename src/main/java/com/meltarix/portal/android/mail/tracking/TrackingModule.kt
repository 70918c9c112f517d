package com.meltarix.portal.android.mail.tracking

import android.content.Context
import com.meltarix.portal.tracking.TrackingModulePlugin

/**
 * Entry point of tracking. The app calls [init] once at start with the tracking endpoints and the
 * AGOF id, and the module keeps them, with the context and the plugin, for its code to read later.
 */
object TrackingModule {

    lateinit var context: Context
        private set

    lateinit var plugin: TrackingModulePlugin
        private set

    /** Base URL of the tracking pixels that carry a section and a label. */
    lateinit var brainBatchBaseTrackingUrl: String
        private set

    /** URL of the index pixel. */
    lateinit var einsundeinsTrackingUrl: String
        private set

    lateinit var agofId: String
        private set

    fun init(
        context: Context,
        plugin: TrackingModulePlugin,
        brainBatchBaseTrackingUrl: String,
        einsundeinsTrackingUrl: String,
        agofId: String,
    ) {
        this.context = context
        this.plugin = plugin
        this.brainBatchBaseTrackingUrl = brainBatchBaseTrackingUrl
        this.einsundeinsTrackingUrl = einsundeinsTrackingUrl
        this.agofId = agofId
    }
}
