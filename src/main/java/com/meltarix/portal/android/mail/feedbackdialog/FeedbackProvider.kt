package com.meltarix.portal.android.mail.feedbackdialog

/** A screen that can ask the user for feedback; the host activity keeps the one in front. */
interface FeedbackProvider {
    fun onGiveFeedback(feedbackType: FeedbackType)
}
