package com.meltarix.portal.android.mail.feedbackdialog

import androidx.annotation.StringRes
import de.web.mobile.android.mail.R

/** What the feedback is about: the dialog's texts and the campaign it is filed under. */
enum class FeedbackType(
    @StringRes val titleResId: Int,
    @StringRes val subtitleResId: Int,
    @StringRes val textFieldLabelResId: Int,
    val campaign: String,
    val variant: String,
) {
    MAIL_LIST(R.string.feedback_mail_list_title, R.string.feedback_mail_list_subtitle, R.string.feedback_mail_list_label, "maillist", "default"),
}
