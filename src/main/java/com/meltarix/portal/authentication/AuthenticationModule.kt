package com.meltarix.portal.authentication

import android.content.Context
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl

/**
 * Entry point of authentication. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object AuthenticationModule {

    lateinit var context: Context
        private set

    lateinit var adapter: AuthenticationModuleAdapterImpl
        private set

    fun init(context: Context, adapter: AuthenticationModuleAdapterImpl) {
        this.context = context
        this.adapter = adapter
    }
}
