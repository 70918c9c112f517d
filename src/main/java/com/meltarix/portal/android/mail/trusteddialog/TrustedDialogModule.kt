package com.meltarix.portal.android.mail.trusteddialog

import android.content.Context
import com.meltarix.portal.trusteddialog.TrustedDialogAdapter

/**
 * Entry point of the trusted dialog. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object TrustedDialogModule {

    lateinit var context: Context
        private set

    lateinit var adapter: TrustedDialogAdapter
        private set

    fun init(context: Context, adapter: TrustedDialogAdapter) {
        this.context = context
        this.adapter = adapter
    }
}
