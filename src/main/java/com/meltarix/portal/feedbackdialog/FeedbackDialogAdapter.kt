package com.meltarix.portal.feedbackdialog

/**
 * The app's side of the feedback dialog module, handed to
 * [com.meltarix.portal.android.mail.feedbackdialog.di.FeedbackDialogModule.init].
 */
class FeedbackDialogAdapter
