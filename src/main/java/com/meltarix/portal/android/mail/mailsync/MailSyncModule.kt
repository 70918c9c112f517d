package com.meltarix.portal.android.mail.mailsync

import android.content.Context

/**
 * Entry point of mail sync. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object MailSyncModule {

    lateinit var context: Context
        private set

    lateinit var adapter: MailSyncModuleAdapter
        private set

    fun init(context: Context, adapter: MailSyncModuleAdapter) {
        this.context = context
        this.adapter = adapter
    }
}
