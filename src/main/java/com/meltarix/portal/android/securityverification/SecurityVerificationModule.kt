package com.meltarix.portal.android.securityverification

import android.content.Context
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Entry point of security verification. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object SecurityVerificationModule {

    lateinit var context: Context
        private set

    lateinit var adapter: SecurityVerificationModuleAdapterImpl
        private set

    lateinit var backgroundDispatcher: CoroutineDispatcher
        private set

    fun init(
        context: Context,
        adapter: SecurityVerificationModuleAdapterImpl,
        backgroundDispatcher: CoroutineDispatcher,
    ) {
        this.context = context
        this.adapter = adapter
        this.backgroundDispatcher = backgroundDispatcher
    }
}
