package com.meltarix.portal.feedbackdialog

import android.net.Uri
import com.meltarix.portal.android.mail.feedbackdialog.domain.FeedbackDialogConfig
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.tracking.MailTrackerSections

/**
 * The app's side of the feedback dialog module, handed to
 * [com.meltarix.portal.android.mail.feedbackdialog.di.FeedbackDialogModule.init]: sent feedback
 * goes out as a tracking event of the account, filed under the dialog's campaign.
 */
class FeedbackDialogAdapter(private val tracker: Tracker) {

    fun sendFeedback(config: FeedbackDialogConfig, text: String) = tracker.callTracker(
        config.feedbackAccountId,
        MailTrackerSections.FEEDBACK_SENT,
        "campaign=${config.feedbackCampaign}&variant=${config.feedbackVariant}&testgroup=${config.feedbackTestgroup}&text=${Uri.encode(text)}",
    )
}
