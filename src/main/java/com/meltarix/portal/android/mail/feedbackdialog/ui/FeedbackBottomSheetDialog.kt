/*
 * Shows a bottom sheet built from the FeedbackDialogConfig in its arguments and hands the entered
 * text to FeedbackDialogModule's adapter. The arguments Bundle must hold the config under
 * KEY_CONFIG, and FeedbackDialogModule.init must have run before the send button is pressed.
 * Otherwise the lateinit adapter throws.
 */
package com.meltarix.portal.android.mail.feedbackdialog.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.meltarix.portal.android.mail.feedbackdialog.di.FeedbackDialogModule
import com.meltarix.portal.android.mail.feedbackdialog.domain.FeedbackDialogConfig
import de.web.mobile.android.mail.R

/**
 * Asks for feedback as its [FeedbackDialogConfig] says; sending needs a text.
 */
class FeedbackBottomSheetDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws IllegalStateException when the fragment has no arguments, and
        // the !! throws NullPointerException when the Bundle lacks the config.
        val config = BundleCompat.getParcelable(requireArguments(), KEY_CONFIG, FeedbackDialogConfig::class.java)!!
        val view = inflater.inflate(R.layout.feedback_bottom_sheet, container, false)
        view.findViewById<TextView>(R.id.feedback_title).text = config.dialogTitle
        view.findViewById<TextView>(R.id.feedback_subtitle).text = config.dialogSubtitle
        view.findViewById<TextView>(R.id.feedback_optional_text).text = config.dialogOptionalText
        val input = view.findViewById<TextInputLayout>(R.id.feedback_input).apply { hint = config.dialogTextFieldHint }
        view.findViewById<Button>(R.id.feedback_negative).apply { text = config.dialogNegativeBtnTxt; setOnClickListener { dismiss() } }
        view.findViewById<Button>(R.id.feedback_cancel).apply { text = config.dialogCancelBtnTxt; setOnClickListener { dismiss() } }
        view.findViewById<Button>(R.id.feedback_positive).apply {
            text = config.dialogPositiveBtnTxt
            setOnClickListener {
                // Trimming makes whitespace-only input count as empty: "   " becomes "", the
                // validation message shows and the sheet stays open. editText!! relies on the
                // layout giving the TextInputLayout an EditText.
                val feedback = input.editText!!.text.toString().trim()
                if (feedback.isEmpty()) {
                    input.error = config.dialogTextFieldValidationMessage
                } else {
                    // Sends the trimmed text together with the whole config, then closes; the
                    // negative and cancel buttons only dismiss.
                    FeedbackDialogModule.adapter.sendFeedback(config, feedback)
                    dismiss()
                }
            }
        }
        return view
    }

    companion object {
        private const val KEY_CONFIG = "feedback_dialog_ui_config"
        const val TAG = "feedback_dialog"

        /**
         * The fragment is added under TAG, so it can be found again through the same
         * FragmentManager.
         */
        fun showDialog(arguments: Bundle, fragmentManager: FragmentManager) =
            FeedbackBottomSheetDialog().apply { this.arguments = arguments }.show(fragmentManager, TAG)
    }
}
