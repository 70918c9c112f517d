package com.meltarix.android.pgp

import android.content.Context
import com.meltarix.portal.core.MailPgpModulePlugin

/**
 * Entry point of PGP. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object PgpModule {

    lateinit var context: Context
        private set

    lateinit var plugin: MailPgpModulePlugin
        private set

    fun init(context: Context, plugin: MailPgpModulePlugin) {
        this.context = context
        this.plugin = plugin
    }
}
