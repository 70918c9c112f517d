package com.meltarix.portal.android.mail.trackandtrace

import android.content.Context
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter

/**
 * Entry point of track and trace. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object TrackAndTraceModule {

    lateinit var context: Context
        private set

    lateinit var adapter: TrackAndTraceAdapter
        private set

    fun init(context: Context, adapter: TrackAndTraceAdapter) {
        this.context = context
        this.adapter = adapter
    }
}
