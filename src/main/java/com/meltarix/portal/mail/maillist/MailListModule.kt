package com.meltarix.portal.mail.maillist

import android.content.Context

/**
 * Entry point of the mail list. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object MailListModule {

    lateinit var context: Context
        private set

    lateinit var adapter: MailListModuleAdapter
        private set

    fun init(context: Context, adapter: MailListModuleAdapter) {
        this.context = context
        this.adapter = adapter
    }
}
