package com.meltarix.portal.android.mail.emig

import android.content.Context
import com.meltarix.portal.gradlemoduleadapter.DomainsModuleAdapter
import okhttp3.OkHttpClient

/**
 * Entry point of e-mail domains. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object EmigDomainsModule {

    lateinit var context: Context
        private set

    lateinit var okHttpClient: OkHttpClient
        private set

    lateinit var adapter: DomainsModuleAdapter
        private set

    fun init(context: Context, okHttpClient: OkHttpClient, adapter: DomainsModuleAdapter) {
        this.context = context
        this.okHttpClient = okHttpClient
        this.adapter = adapter
    }
}
