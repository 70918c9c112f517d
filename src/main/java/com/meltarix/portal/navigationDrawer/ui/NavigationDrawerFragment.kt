/*
 * Builds the mail drawer's rows and passes the user's pick on to the main fragment on screen.
 * Callers set the selection through the two update methods, which go to the shared
 * NavigationDrawerManager. That manager posts the selected account and folder to its LiveData. On
 * each posted value, the fragment loads the drawer items off the main thread and rebuilds its
 * rows. A click goes to the listener of whichever main fragment the host activity shows, and then
 * the drawer closes.
 */
package com.meltarix.portal.navigationDrawer.ui

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.lib.moduleintegrator.module.NavigationDrawerFragmentApi
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager.DrawerItem
import com.meltarix.portal.ui.main.FolderSelectedListenerProvider
import de.web.mobile.android.mail.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The mail tab's drawer: the accounts and the selected account's folders. Picking a row hands it
 * to the main fragment shown (through its view model) and closes the drawer.
 */
class NavigationDrawerFragment : Fragment(R.layout.fragment_navigation_drawer), NavigationDrawerFragmentApi {

    /**
     * Taken from the application component, so this fragment reads the same selection that the
     * update methods write.
     */
    private val manager = ComponentProvider.getApplicationComponent().navigationDrawerManager()
    /**
     * The load-and-render coroutine for the latest selection, kept so a newer selection can cancel
     * it.
     */
    private var renderJob: Job? = null

    /**
     * Sets the account before the folder. setSelectedFolder posts the stored account id together
     * with the folder, so this order makes the posted pair carry the new account.
     */
    fun updateAccountAndFolder(accountId: Long, selectedFolder: Folder) =
        manager.setSelectedFolderAndAccount(selectedFolder, accountId)

    /**
     * Keeps the current account and posts it with the new folder.
     */
    fun updateFolder(selectedFolder: Folder) = manager.setSelectedFolder(selectedFolder)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to the view's lifecycle, so no renders happen after the view is destroyed.
        manager.selection.observe(viewLifecycleOwner) { (accountId, folder) ->
            renderJob?.cancel()
            // Cancels the previous load first. Otherwise a slower load for an older selection
            // could finish later and overwrite the rows of the newer one.
            renderJob = viewLifecycleOwner.lifecycleScope.launch { render(view, accountId, folder, manager.getDrawerItems(accountId)) }
        }
    }

    private fun render(view: View, accountId: Long, folder: Folder, items: List<DrawerItem>) {
        val list = view.findViewById<LinearLayout>(R.id.navigation_drawer_items)
        // Clears the old rows, so each render rebuilds the whole list.
        list.removeAllViews()
        items.forEach { item ->
            val row = layoutInflater.inflate(R.layout.navigation_drawer_item, list, false) as TextView
            row.text = item.name
            // Account rows, the ones with no folder, are set in bold.
            if (item.folder == null) row.setTypeface(null, Typeface.BOLD)
            // For a selection of account 5 and folder F, the row whose folder equals F is
            // selected. The row of account 5 itself is also selected. The && binds tighter than
            // ||, so the account check applies only to rows without a folder.
            row.isSelected = item.folder == folder || item.folder == null && item.accountId == accountId
            row.setOnClickListener { onItemClicked(item) }
            list.addView(row)
        }
        // The smart inbox teaser shows while the account has a smart inbox but One Inbox is off.
        view.findViewById<View>(R.id.smartInboxTeaserTextView).isVisible = items.any { it.folderType == SMART_INBOX } &&
            ComponentProvider.getApplicationComponent().preferences.getAccount(accountId)?.isOneInboxActive != true
    }

    private fun onItemClicked(item: DrawerItem) {
        // The host activity must implement HostActivityApi, or this cast throws.
        val host = requireActivity() as HostActivityApi
        val main = host.currentMainFragment
        // Account rows go to the account event listener and folder rows go to the folder listener.
        // If the main fragment has neither, nothing is passed on, but the drawer still closes.
        if (item.folder == null) {
            (main as? ModuleFragmentApi)?.getAccountEventListener()?.onAccountSelected(item.accountId)
        } else {
            (main as? FolderSelectedListenerProvider)?.getFolderSelectedListener()?.onFolderSelected(item.accountId, item.folder, item.folderType)
        }
        host.closeDrawer()
    }

    companion object {
        const val TAG = "NavigationDrawerFragment"
        /**
         * Rows with this folder type make the smart inbox teaser a candidate. Account rows carry
         * -1, so they never match.
         */
        private const val SMART_INBOX = 12
    }
}
