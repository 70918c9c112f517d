package com.meltarix.portal.android.mail.feedbackdialog.di

import com.meltarix.portal.feedbackdialog.FeedbackDialogAdapter

/**
 * Entry point of the feedback dialog. The app calls [init] once at start, and the module keeps
 * what it is handed there for its code to read later.
 */
object FeedbackDialogModule {

    lateinit var adapter: FeedbackDialogAdapter
        private set

    fun init(adapter: FeedbackDialogAdapter) {
        this.adapter = adapter
    }
}
