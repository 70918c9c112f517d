package com.meltarix.portal.android.mail.outboxsync

import android.content.Context
import com.meltarix.portal.android.mail.outboxsync.worker.OutboxSyncWorker

/**
 * Entry point of outbox sync. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later. Each account's outbox is sent then (mails
 * left from the last run, and those of the legacy outbox).
 */
object OutboxSyncModule {

    lateinit var context: Context
        private set

    lateinit var adapter: OutboxSyncModuleAdapter
        private set

    fun init(context: Context, adapter: OutboxSyncModuleAdapter) {
        this.context = context
        this.adapter = adapter
        adapter.getAccountIds().forEach { OutboxSyncWorker.enqueue(context, it) }
    }
}
