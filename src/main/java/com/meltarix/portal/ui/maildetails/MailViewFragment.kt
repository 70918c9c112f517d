/*
 * Builds one pager page from the Mail and the flag stored in its arguments. onViewCreated fills
 * the header at once, then loads the body and the mail's category labels on the background
 * dispatcher, each bound to the view's lifecycle. Visibility reaches onShown by two paths,
 * setUserVisibleHint from the pager and onResume, and the shown flag lets only the first of them
 * act. onShown writes the page's mail id into the activity's view model, from which the activity
 * saves the selected mail, and it also marks an unread mail read and tracks a swipe.
 */
package com.meltarix.portal.ui.maildetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.util.OpenedFrom
import de.web.mobile.android.mail.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One page of the mail view: the mail's header, smart-inbox categories and text. When the page
 * becomes the one the user sees, its mail is marked read, and a page the user swiped to (not the
 * first shown) is tracked.
 */
class MailViewFragment : Fragment() {

    private val component = ComponentProvider.getApplicationComponent()
    /**
     * Kept per fragment instance and not saved. onShown sets it so that marking read and swipe
     * tracking happen once, even when both the hint and onResume report the page visible.
     */
    private var shown = false

    /**
     * Read anew from the arguments on each access. The non-null assertion holds for pages built by
     * newInstance, which puts the mail there.
     */
    val mail: Mail
        get() = requireArguments().getParcelable(ARG_MAIL)!!

    val isFirstShownMailView: Boolean
        get() = requireArguments().getBoolean(ARG_FIRST_SHOWN)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.mail_view_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mail = mail
        view.findViewById<TextView>(R.id.mail_view_subject).text = mail.subject ?: getString(R.string.general_no_subject)
        view.findViewById<TextView>(R.id.mail_view_sender).text = mail.sender
        view.findViewById<TextView>(R.id.mail_view_to).text = mail.to?.let { getString(R.string.mail_view_to, it) }
        view.findViewById<TextView>(R.id.mail_view_date).text =
            DateUtils.formatDateTime(requireContext(), mail.date, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
        val body = view.findViewById<TextView>(R.id.mail_view_body)
        viewLifecycleOwner.lifecycleScope.launch {
            // Uses the view lifecycle's scope, so a page whose view is destroyed while the body
            // loads drops the result instead of touching the old view.
            body.text = withContext(component.backgroundDispatcher()) { component.mailProviderClient().getMailBody(mail.id) }
        }
        // The mail's smart-inbox categories: a click returns the category for the mail tab to open.
        val categories = view.findViewById<LinearLayout>(R.id.mail_view_categories)
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(component.backgroundDispatcher()) {
                // Pairs each related folder with the name of its stored virtual folder. mapNotNull
                // drops folders with no stored entry, so they get no label.
                component.virtualFolderCountHelper().getRelatedVirtualFoldersCombined(mail.accountId, mail, FolderHelper.getFolderServiceType(mail.folderId))
                    .mapNotNull { folder -> component.virtualFolderRepository().getVirtualFolder(folder)?.let { folder to it.name } }
            }.forEach { (folder, name) ->
                categories.addView(TextView(requireContext()).apply {
                    text = name
                    setOnClickListener { openCategory(folder) }
                })
            }
        }
    }

    private fun openCategory(folder: Folder) = requireActivity().run {
        // The activity ends with an OK result carrying the account id and the category folder.
        // getResultFromActivityResult turns that result back into a SmartInboxResult.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SMART_INBOX_ACCOUNT_ID, mail.accountId).putExtra(EXTRA_SMART_INBOX_FOLDER, folder))
        finish()
    }

    // The pager tells its current page it is visible (BEHAVIOR_SET_USER_VISIBLE_HINT).
    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        @Suppress("DEPRECATION")
        super.setUserVisibleHint(isVisibleToUser)
        // A hint that arrives before the page is resumed is ignored here and picked up by
        // onResume, which checks the hint itself.
        if (isVisibleToUser && isResumed) {
            onShown()
        }
    }

    override fun onResume() {
        super.onResume()
        @Suppress("DEPRECATION")
        if (userVisibleHint) {
            onShown()
        }
    }

    private fun onShown() {
        if (shown) {
            return
        }
        shown = true
        val mail = mail
        // Scoped to the activity, so this is the same view model from which MailViewActivity saves
        // the selected mail id.
        val viewModel = ViewModelProvider(requireActivity())[MailViewActivityViewModel::class.java]
        viewModel.selectedMailId = mail.id
        if (mail.isUnread) {
            // Runs on the fragment's scope rather than the view's, so the marking is not cancelled
            // when only the page's view is destroyed.
            lifecycleScope.launch(component.backgroundDispatcher()) { component.mailProviderClient().markAsRead(mail.id) }
        }
        // Only pages reached by a swipe are tracked. A page built with isFirstShownMailView true
        // is skipped.
        if (!isFirstShownMailView) {
            viewModel.trackMailAction(MAILVIEW_SWIPE)
        }
    }

    companion object {
        /** The user swiped to another mail. */
        @JvmField
        val MAILVIEW_SWIPE = TrackerSection("event.mailview.swipe")

        private const val ARG_MAIL = "mail"
        private const val ARG_FIRST_SHOWN = "first_shown"
        private const val ARG_FOLDER = "folder"
        private const val ARG_OPENED_FROM = "opened_from"

        /**
         * Every value goes into the arguments bundle, which the fragment manager keeps when it
         * recreates the page, and the properties above read them from there.
         */
        @JvmStatic
        fun newInstance(mail: Mail, isFirstShownMailView: Boolean, folder: Folder?, openedFrom: OpenedFrom): MailViewFragment =
            MailViewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_MAIL, mail)
                    putBoolean(ARG_FIRST_SHOWN, isFirstShownMailView)
                    putParcelable(ARG_FOLDER, folder)
                    putString(ARG_OPENED_FROM, openedFrom.name)
                }
            }
    }
}
