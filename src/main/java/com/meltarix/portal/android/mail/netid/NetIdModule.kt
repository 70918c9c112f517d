package com.meltarix.portal.android.mail.netid

import android.content.Context
import com.meltarix.portal.android.mail.netid.di.DaggerNetIdInjectionComponent
import com.meltarix.portal.android.mail.netid.di.NetIdInjectionComponent
import com.meltarix.portal.android.mail.netid.di.NetIdInjectionModule
import okhttp3.OkHttpClient

/**
 * Entry point of the NetID login. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object NetIdModule {

    lateinit var context: Context
        private set

    lateinit var okHttpClient: OkHttpClient
        private set

    lateinit var adapter: NetIdModuleAdapter
        private set

    fun init(context: Context, okHttpClient: OkHttpClient, adapter: NetIdModuleAdapter) {
        this.context = context
        this.okHttpClient = okHttpClient
        this.adapter = adapter
        netIdInjectionComponent = null
    }

    private var netIdInjectionComponent: NetIdInjectionComponent? = null

    /** The NetID graph on what [init] was handed; built on first use. */
    internal fun getNetIdInjectionComponent(): NetIdInjectionComponent =
        netIdInjectionComponent ?: DaggerNetIdInjectionComponent.builder()
            .netIdInjectionModule(NetIdInjectionModule(context, okHttpClient, adapter, adapter.tracker))
            .build()
            .also { netIdInjectionComponent = it }
}
