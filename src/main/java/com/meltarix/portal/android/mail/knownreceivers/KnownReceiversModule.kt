package com.meltarix.portal.android.mail.knownreceivers

import android.content.Context

/**
 * Entry point of known receivers. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object KnownReceiversModule {

    lateinit var context: Context
        private set

    lateinit var adapter: KnownReceiversModuleAdapter
        private set

    fun init(context: Context, adapter: KnownReceiversModuleAdapter) {
        this.context = context
        this.adapter = adapter
    }
}
