package com.meltarix.portal.mail.maillist

import android.os.Looper
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.MailBackendStub

@RunWith(RobolectricTestRunner::class)
class MailListTest {

    private val component = ComponentProvider.getApplicationComponent()
    private val login = "lea@localhost"
    private val now = System.currentTimeMillis()
    private lateinit var stub: MailBackendStub
    private lateinit var account: Account
    private lateinit var fragment: MailListFragment
    private val vm get() = fragment.viewModel

    @Before
    fun setUp() {
        stub = MailBackendStub(8089).apply { start() }
        val token = stub.addAccount(login)
        stub.addFolder(login, "INBOX", "Inbox", "INBOX")
        stub.addFolder(login, "TRASH", "Trash", "TRASH")
        stub.addMail(login, "INBOX", "Lunch", "Bob <bob@localhost>", now - 60_000)
        stub.addMail(login, "INBOX", "Report", "carl@localhost", now - 40 * DAY)
        account = component.preferences.newAccount(login, token)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        fragment = MailListFragment.newInstance(bundleOf(MailListFragment.ARG_ACCOUNT_ID to account.id, MailListFragment.ARG_FOLDER to Folder.InvalidFolder))
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitNow()
    }

    @After
    fun tearDown() = stub.stop()

    private fun await(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    private fun mails() = vm.mailsUpdateLiveData.value?.newListItems.orEmpty().filterIsInstance<MailListMailItem>()

    /** The texts of the rows on screen. */
    private fun screen(): List<String> = fragment.requireView().findViewById<RecyclerView>(R.id.mail_list_recycler).let { list ->
        (0 until list.childCount).map { i ->
            list.getChildAt(i).let { it as? TextView ?: it.findViewById<TextView>(R.id.mail_list_item_subject) }?.text.toString()
        }
    }

    @Test
    fun showsTheMailsTheSyncStoredForTheAccountsInbox() {
        await { screen() == listOf("Today", "Lunch", "Older", "Report") }
        assertEquals(false, vm.isFolderRefreshingLiveData().value)
        assertEquals("Inbox", vm.folderDisplayName)
        assertEquals(0, vm.folderType)
    }

    private companion object {
        const val DAY = 86_400_000L
    }
}
