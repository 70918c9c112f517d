package com.meltarix.portal.android.mail.draftsync

import android.content.Context
import com.meltarix.portal.core.MailDraftSyncModuleAdapter

/**
 * Entry point of draft sync. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object DraftSyncModule {

    lateinit var context: Context
        private set

    lateinit var adapter: MailDraftSyncModuleAdapter
        private set

    fun init(context: Context, adapter: MailDraftSyncModuleAdapter) {
        this.context = context
        this.adapter = adapter
    }
}
