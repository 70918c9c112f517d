package com.meltarix.portal.android.mail.outboxsync

import android.content.Context
import com.meltarix.portal.core.MailOutboxSyncModuleAdapter

/**
 * Entry point of outbox sync. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object OutboxSyncModule {

    lateinit var context: Context
        private set

    lateinit var adapter: MailOutboxSyncModuleAdapter
        private set

    fun init(context: Context, adapter: MailOutboxSyncModuleAdapter) {
        this.context = context
        this.adapter = adapter
    }
}
