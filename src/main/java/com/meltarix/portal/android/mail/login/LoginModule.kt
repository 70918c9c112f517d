package com.meltarix.portal.android.mail.login

import android.content.Context
import com.meltarix.portal.ui.login.MailLoginAdapter

/**
 * Entry point of login. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object LoginModule {

    lateinit var context: Context
        private set

    lateinit var adapter: MailLoginAdapter
        private set

    fun init(context: Context, adapter: MailLoginAdapter) {
        this.context = context
        this.adapter = adapter
    }
}
