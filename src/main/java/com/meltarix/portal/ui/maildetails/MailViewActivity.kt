package com.meltarix.portal.ui.maildetails

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.util.OpenedFrom
import de.web.mobile.android.mail.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a mail and lets the user swipe through the other mails of its folder. It is opened with
 * ACTION_VIEW on the mail's row of the mail provider (content://<package>.roommailprovider/mail/<id>),
 * as the mail list does on a click.
 */
class MailViewActivity : AppCompatActivity() {

    private val component = ComponentProvider.getApplicationComponent()
    private lateinit var viewModel: MailViewActivityViewModel
    private lateinit var pager: ViewPager
    private lateinit var pagerAdapter: MailViewFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mail_view_activity)
        viewModel = ViewModelProvider(this, component.mailViewActivityViewModelFactory())[MailViewActivityViewModel::class.java]
        pager = findViewById(R.id.mail_view_pager)
        pagerAdapter = MailViewFragmentPagerAdapter(supportFragmentManager)
        pager.adapter = pagerAdapter
        viewModel.getMailList().observe(this) { showMails(it) }
        if (viewModel.getMailList().value != null) {
            return
        }
        val mailId = savedInstanceState?.getLong(STATE_SELECTED_MAIL_ID) ?: intent.data?.lastPathSegment?.toLongOrNull()
        if (mailId == null) {
            finish()
            return
        }
        viewModel.selectedMailId = mailId
        viewModel.folderOfOrigin = OpenedFrom.MAIL_LIST
        viewModel.setMailFilters(intent.getStringArrayListExtra(EXTRA_MAIL_FILTERS))
        // The pager shows the mails of the list the mail was opened from, else of its folder.
        lifecycleScope.launch {
            val mail = withContext(component.backgroundDispatcher()) { component.mailProviderClient().getMail(mailId) }
            if (mail == null) {
                finish()
                return@launch
            }
            viewModel.accountId = mail.accountId
            viewModel.loadMails(IntentCompat.getParcelableExtra(intent, EXTRA_FOLDER, Folder::class.java) ?: Folder.withFolderId(mail.folderId, false))
        }
    }

    private fun showMails(mails: List<Mail>) {
        // Set anew while the list is still empty: the pager then makes its first pages at its next
        // layout, around the current item set below, not at page 0.
        pager.adapter = pagerAdapter
        // Search and uuid lists have no folder.
        pagerAdapter.setMailList(mails, viewModel.folder ?: Folder.InvalidFolder, viewModel.folderOfOrigin)
        // Before the pager makes its pages, so the selected mail's page is the first shown one.
        pagerAdapter.setSelectedMail(viewModel.selectedMailId)
        pagerAdapter.notifyDataSetChanged()
        if (pagerAdapter.selectedPosition >= 0) {
            pager.setCurrentItem(pagerAdapter.selectedPosition, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(STATE_SELECTED_MAIL_ID, viewModel.selectedMailId)
    }

    companion object {
        /** The names of the mail list's filters the pager keeps to. */
        const val EXTRA_MAIL_FILTERS = "mail_filters"
        /** The folder of the mail list, smart ones included, the pager pages through. */
        const val EXTRA_FOLDER = "folder"
        private const val STATE_SELECTED_MAIL_ID = "selected_mail_id"
    }
}
