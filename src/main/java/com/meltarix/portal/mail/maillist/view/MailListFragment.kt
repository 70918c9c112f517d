/*
 * Shows one folder of an account as a list and turns each gesture into a call on
 * MailListFragmentViewModel, which holds the rows, selection, filters and undo state. The fragment
 * observes that model's live data and updates the adapter, categories header, filter menu,
 * snackbars and dialogs. Injection runs in onAttach and the model is created in onCreate.
 * onViewCreated builds the adapter before it wires the views and observers. Selection mode ties
 * the adapter rows, the model's selected ids and a support ActionMode together.
 */
package com.meltarix.portal.mail.maillist.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackProvider
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackType
import com.meltarix.portal.android.mail.compose.ui.dialog.AttachmentsPreviewMailListPreferences
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListContentItem
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.databinding.MailListFilterMenuBinding
import com.meltarix.portal.mail.maillist.helper.OneInboxTextProvider
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapter
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellDebugPreferences
import com.meltarix.portal.mail.maillist.view.spotlight.SpotLightMode
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.dialog.ConfirmDeletePreferences
import com.meltarix.portal.ui.maillist.oneinbox.CategoriesHeaderLayout
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.main.AccountIdProvider
import com.meltarix.portal.ui.main.FolderIdProvider
import com.meltarix.portal.ui.main.OnBackPressedListener
import com.meltarix.portal.ui.main.TabSelectionListener
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.utils.MailTimeFormatter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The mail list of an account's folder: pull to refresh, load more, filters, swipe to delete with
 * undo, star, selection with its action mode, the One Inbox categories and the PCL promo row.
 */
class MailListFragment : Fragment(), MailSelectorInterface, MailListMenuActionHandler, MailListItemActions, MailListAdapter.RowActions,
    FolderIdProvider, AccountIdProvider, OnBackPressedListener, TabSelectionListener {

    /**
     * Left to the injection in onAttach; reading one before it is set throws
     * UninitializedPropertyAccessException, and onViewCreated already reads several of them.
     */
    lateinit var contactBadgeHelper: ContactBadgeHelper
    lateinit var mailTimeFormatter: MailTimeFormatter
    lateinit var attachmentsPreviewMailListPreferences: AttachmentsPreviewMailListPreferences
    lateinit var mailListModuleAdapter: MailListModuleAdapter
    lateinit var trackerHelper: Tracker
    lateinit var swipe2UpsellDebugPreferences: Swipe2UpsellDebugPreferences
    lateinit var confirmDeletePreferences: ConfirmDeletePreferences
    lateinit var backgroundDispatcher: CoroutineDispatcher
    lateinit var oneInboxTextProvider: OneInboxTextProvider

    /**
     * Obtained through ViewModelProvider in onCreate, so the same instance outlives configuration
     * changes of this fragment.
     */
    lateinit var viewModel: MailListFragmentViewModel
        private set
    private lateinit var listAdapter: MailListAdapter
    private lateinit var categoriesHeader: CategoriesHeaderLayout
    private lateinit var filterMenu: MailListFilterMenuBinding
    /**
     * Non-null only while selection mode runs: toggleSelection sets it on the first pick and
     * onDestroyActionMode clears it; swipes and plain row clicks behave differently while it is
     * set.
     */
    internal var actionMode: ActionMode? = null
        private set
    /**
     * Read before it is cleared in onResume, so only the first resume of this instance reports
     * true.
     */
    private var firstStart = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ComponentProvider.getApplicationComponent().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
        val factory = MailListFragmentViewModelFactory().also { ComponentProvider.getApplicationComponent().inject(it) }
        viewModel = ViewModelProvider(this, factory)[MailListFragmentViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.mail_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter must exist before setUpList attaches it and the observers submit to it; the
        // attachment preview flag is read only here, when the view is created.
        listAdapter = MailListAdapter(this, this, contactBadgeHelper, mailTimeFormatter, attachmentsPreviewMailListPreferences.isPreviewShown)
        setUpList(view.findViewById(R.id.mail_list_recycler))
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.mail_list_refresh)
        // A pull asks the model to refresh and also runs the suspending onPullToRefresh in the
        // view's lifecycle scope, which cancels it when the view is destroyed.
        refresh.setOnRefreshListener {
            viewModel.refreshFolder()
            viewLifecycleOwner.lifecycleScope.launch { viewModel.onPullToRefresh() }
        }
        setUpCategoriesHeader(view.findViewById(R.id.mail_list_categories_header))
        setUpFilterMenu(view.findViewById(R.id.mail_list_filter_menu))
        view.findViewById<View>(R.id.mail_list_pcl_close).setOnClickListener { viewModel.onPCLClosed() }
        observe(view, refresh)
        // The arguments are applied only while the selected account is still -1; a retained model
        // that already holds an account keeps it.
        if (viewModel.selectedAccountIdLiveData.value == -1L) {
            // A missing account id reads as 0 from the Bundle, and a missing folder becomes
            // Folder.InvalidFolder.
            val args = requireArguments()
            @Suppress("DEPRECATION")
            onAccountFolderSelected(args.getLong(ARG_ACCOUNT_ID), args.getParcelable(ARG_FOLDER) ?: Folder.InvalidFolder)
        }
    }

    private fun setUpList(recycler: RecyclerView) {
        val layoutManager = LinearLayoutManager(requireContext())
        recycler.layoutManager = layoutManager
        recycler.adapter = listAdapter
        // Each scroll passes dy, the last visible position and the row count to listScrolled; a 40
        // px scroll down with rows up to 19 visible out of 20 reports (40, 19, 20).
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) =
                viewModel.listScrolled(dy, layoutManager.findLastVisibleItemPosition(), listAdapter.itemCount)
        })
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            // Swiping works only outside selection mode, in folders the model allows, and on
            // content rows (mails and ads). Headers, folder rows and positions no longer in the
            // list return 0, which blocks the swipe.
            override fun getSwipeDirs(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int =
                if (actionMode == null && viewModel.isSwipeEnabledFolder && listAdapter.items.getOrNull(vh.absoluteAdapterPosition) is MailListContentItem) {
                    super.getSwipeDirs(rv, vh)
                } else {
                    0
                }

            override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) = onItemSwiped(listAdapter.items[vh.absoluteAdapterPosition])
        }).attachToRecyclerView(recycler)
    }

    /**
     * The swipe time is saved before the model handles the item; the delete by swipe is tracked
     * only for content rows, because only they carry an id.
     */
    internal fun onItemSwiped(item: MailListItem) {
        viewModel.saveLastSwipeTime()
        viewModel.mailListItemSwiped(item)
        if (item is MailListContentItem) viewModel.trackDeleteBySwipe(item.id)
    }

    private fun setUpCategoriesHeader(header: CategoriesHeaderLayout) {
        categoriesHeader = header
        header.setSortByCategoriesLabelText(oneInboxTextProvider.getSortByCategoriesText())
        // The expanded state goes to the model, and the model sends it back to the header through
        // categoriesHeaderLayoutIsExpanded.
        header.setOnExpandClickListener(object : CategoriesHeaderLayout.ExpandClickListener {
            override fun onExpandClicked(isVisible: Boolean) = viewModel.setCategoriesHeaderLayoutIsExpanded(isVisible)
        })
        header.setOnSortByCategoriesStateChangeListener(object : CategoriesHeaderLayout.SortByCategoriesChangeStateListener {
            override fun onSortByCategoriesStateChange(isChosen: Boolean) = onOneInboxChosen(isChosen)
        })
    }

    /** One Inbox on shows the smart inbox, off the inbox; the drawer follows. */
    private fun onOneInboxChosen(isChosen: Boolean) {
        viewModel.onOneInboxChange(isChosen)
        // The lookups suspend, so they run in the view's lifecycle scope. If the smart inbox (type
        // 12) or the inbox (type 0) is not found, the list stays on its folder, although the model
        // and drawer have already switched.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.selectCorrectFolderInDrawer(this@MailListFragment, isChosen)
            val folder = if (isChosen) {
                viewModel.getVirtualFolder(SMART_INBOX)?.let { Folder.withFolderId(it.id, true) }
            } else {
                viewModel.getFolder(INBOX)?.let { Folder.withFolderId(it.id, false) }
            }
            folder?.let(::onFolderSelected)
        }
    }

    private fun setUpFilterMenu(container: ConstraintLayout) {
        filterMenu = MailListFilterMenuBinding.inflate(layoutInflater, container)
        // Each click passes the switch's new checked state to changeFilter. The
        // folderFilterLiveData observer then writes the model's filters back into the switches.
        mapOf(
            filterMenu.unreadFilterUnreadSwitch to MailFilter.UNREAD,
            filterMenu.unreadFilterAttachmentsSwitch to MailFilter.ATTACHMENTS,
            filterMenu.unreadFilterFavouritesSwitch to MailFilter.FAVORITE,
        ).forEach { (switch, filter) -> switch.setOnClickListener { viewModel.changeFilter(filter, switch.isChecked) } }
        // The mail tab (the parent) shows the newsletter page and asks for feedback.
        filterMenu.newsletterWebviewSwitch.setOnClickListener { (parentFragment as? NewsletterWebviewSubscriptionListener)?.subscribeToNewsletterWebview() }
        // A parent that does not implement FeedbackProvider makes this click do nothing, as for
        // the newsletter switch above.
        filterMenu.unreadFilterFeedback.setOnClickListener { (parentFragment as? FeedbackProvider)?.onGiveFeedback(FeedbackType.MAIL_LIST) }
    }

    private fun observe(view: View, refresh: SwipeRefreshLayout) {
        val owner = viewLifecycleOwner
        // The header counts as expanded unless the model holds false, and null counts as expanded
        // too. The new-mail badge sums sender counts over the smart inbox folders: 2 and 3 senders
        // show 5.
        viewModel.mailsUpdateLiveData.observe(owner) { update ->
            listAdapter.submit(update, viewModel.categoriesHeaderLayoutIsExpanded.value != false)
            categoriesHeader.isVisible = viewModel.shouldShowCategoriesHeader()
            categoriesHeader.setOneInboxFilter(viewModel.isOneInboxFeatureActivatedForAccount())
            categoriesHeader.setNewOneInboxMails(update.smartInboxFolders.sumOf { it.newMailsSenders.size })
        }
        viewModel.isFolderRefreshingLiveData().observe(owner) { refresh.isRefreshing = it }
        // setAdPlacement suspends, so it runs in a coroutine tied to the view's lifecycle.
        viewModel.selectedFolderChangedLiveData.observe(owner) {
            requireActivity().title = viewModel.folderDisplayName
            // The tracker labels its calls with the folder loaded, also after a recreation reset it.
            viewModel.mailModuleTracker?.setAccountAndFolder(viewModel.accountId, Folder(it.id, it.isVirtual))
            owner.lifecycleScope.launch { viewModel.setAdPlacement(it) }
        }
        viewModel.folderFilterLiveData.observe(owner) { filters ->
            filterMenu.unreadFilterUnreadSwitch.isChecked = MailFilter.UNREAD in filters
            filterMenu.unreadFilterAttachmentsSwitch.isChecked = MailFilter.ATTACHMENTS in filters
            filterMenu.unreadFilterFavouritesSwitch.isChecked = MailFilter.FAVORITE in filters
        }
        // The One Inbox and newsletter parts of the menu show only while the menu is open and the
        // account has that feature.
        viewModel.popupState.observe(owner) { visible ->
            view.findViewById<View>(R.id.mail_list_filter_menu).isVisible = visible
            filterMenu.unreadFilterOneInboxViews.isVisible = visible && viewModel.isOneInboxEnabledByPacsOrCocos()
            filterMenu.newsletterWebviewViews.isVisible = visible && viewModel.isNewsletterWebviewFeatureActivatedForAccount()
        }
        viewModel.showToastLiveData.observe(owner) { event ->
            event.getContentIfNotHandled()?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
        // Each non-empty update shows a new snackbar that counts all pending actions, so a third
        // swipe in a row shows 3. The new snackbar dismisses the previous one with
        // DISMISS_EVENT_CONSECUTIVE.
        viewModel.undoablesLiveData.observe(owner) { undoables -> if (undoables.isNotEmpty()) showUndo(view, undoables.size) }
        viewModel.undoableSwipeConfirmDialogLiveData.observe(owner, ::confirmDelete)
        // A null overlay item, which the confirm dialog's dismiss listener causes, rebinds every
        // row; this also redraws a row the touch helper had swiped out.
        viewModel.undoableSwipeConfirmDialogLiveDataOverlayItem.observe(owner) { if (it == null) listAdapter.notifyDataSetChanged() }
        viewModel.categoriesHeaderLayoutIsExpanded.observe(owner) { categoriesHeader.setExpanded(it) }
        // The PCL row shows only when there is a message and the folder is not excluded; the text
        // is built from the message's id and cleared when there is no message.
        viewModel.pclMessage.observe(owner) { message ->
            view.findViewById<View>(R.id.mail_list_pcl).isVisible = message != null && !viewModel.shouldExcludePClForFolder()
            view.findViewById<TextView>(R.id.mail_list_pcl_text).text = message?.let { getString(R.string.mail_list_pcl_text, it.id) }
        }
        viewModel.showSpotLightLiveData.observe(owner) { event -> event.getContentIfNotHandled()?.let(::showSpotLight) }
    }

    private fun showUndo(view: View, count: Int) {
        Snackbar.make(view, resources.getQuantityString(R.plurals.mail_list_deleted, count, count), Snackbar.LENGTH_LONG)
            .setAction(R.string.mail_list_undo) { viewModel.executeUndoableActions() }
            .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(bar: Snackbar, event: Int) {
                    // Dismissal by the undo action or by a newer snackbar keeps the pending
                    // actions: the action runs executeUndoableActions, and the newer bar counts
                    // them too. A timeout or a swipe away resets them.
                    if (event != DISMISS_EVENT_ACTION && event != DISMISS_EVENT_CONSECUTIVE) viewModel.resetUndoableActions()
                }
            })
            .show()
    }

    /**
     * Delete removes only this mail. Delete always first calls
     * setDirectlyDeleteNotUndoableSwipes(true) and then deletes it. Every way out, cancel and back
     * included, clears the model's overlay item.
     */
    private fun confirmDelete(mailId: Long) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.mail_list_confirm_delete)
            .setPositiveButton(R.string.mail_list_delete) { _, _ -> viewModel.deleteMails(setOf(mailId)) }
            .setNeutralButton(R.string.mail_list_delete_always) { _, _ ->
                viewModel.setDirectlyDeleteNotUndoableSwipes(true)
                viewModel.deleteMails(setOf(mailId))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { viewModel.removeUndoableSwipeConfirmDialogLiveDataOverlayItem() }
            .show()
    }

    /**
     * The spotlight is marked as shown before the toast appears; NONE returns before either
     * happens.
     */
    private fun showSpotLight(mode: SpotLightMode) {
        when (mode) {
            SpotLightMode.TOGGLE -> viewModel.setOneInboxSpotLightToggleShown()
            SpotLightMode.ICON -> viewModel.setOneInboxSpotLightExpandIconShown()
            SpotLightMode.NONE -> return
        }
        Toast.makeText(requireContext(), if (mode == SpotLightMode.TOGGLE) R.string.one_inbox_spotlight_toggle else R.string.one_inbox_spotlight_icon, Toast.LENGTH_LONG).show()
    }

    override fun onStart() {
        super.onStart()
        @Suppress("DEPRECATION")
        viewModel.handleStartAfterRotation(requireActivity().windowManager.defaultDisplay.rotation)
    }

    override fun onResume() {
        super.onResume()
        // Notifications are cancelled and the PCL row is refreshed for the current folder type and
        // account on every resume, not only the first.
        viewModel.trackOnResume(firstStart)
        firstStart = false
        viewModel.cancelActiveNotifications()
        viewModel.refreshPCl(viewModel.folderType, viewModel.accountId)
    }

    @Deprecated("Options menu of the list")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.mail_list_menu, menu)

    @Deprecated("Options menu of the list")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Toggles the menu: open closes it, and closed or not yet set opens it.
            R.id.action_filter -> viewModel.setFilterMenuStatus(viewModel.popupState.value != true)
            R.id.action_load_more -> {
                viewModel.loadMoreMails(true)
                viewModel.trackLoadMore()
            }
            R.id.action_compose -> viewModel.startMailCompose(requireActivity(), viewModel.accountId)
            else -> @Suppress("DEPRECATION") return super.onOptionsItemSelected(item)
        }
        return true
    }

    override val currentFolder: Folder
        get() = viewModel.folder

    override val currentAccountId: Long
        get() = viewModel.selectedAccountIdLiveData.value ?: -333L

    fun onAccountFolderSelected(accountId: Long, folder: Folder) {
        viewModel.setAccountIdWithPreselectedFolderId(accountId, folder)
        viewModel.preloadAds(accountId)
    }

    fun onFolderSelected(folder: Folder) {
        // A running selection mode ends before the switch, so its ids are cleared while the old
        // folder's rows are still in the adapter.
        actionMode?.finish()
        viewModel.setFolder(folder)
    }

    /** Back in a folder other than the account's default folder opens the default folder. */
    override fun onBackPressed(): Boolean {
        // runBlocking holds the calling thread until the suspending lookup returns. The result is
        // true after switching away from a non-default folder, and false when the list already
        // shows the default folder.
        val defaultFolder = runBlocking { viewModel.getDefaultFolder(viewModel.accountId) }
        return (currentFolder != defaultFolder).also { if (it) onFolderSelected(defaultFolder) }
    }

    override fun onThisTabSelected() {
        viewModel.trackTabSelected()
    }

    override fun itemClicked(item: MailListItem, position: Int) {
        // In selection mode a content row toggles its selection instead of opening. Folder rows
        // open through the host activity, and nothing happens without HostActivityApi. Other
        // content rows open the mail, and any other row type is ignored.
        when {
            actionMode != null && item is MailListContentItem -> toggleSelection(item)
            item is MailListFolderItem -> (activity as? HostActivityApi)?.let { viewModel.mailListFolderItemClicked(it, item) }
            item is MailListContentItem -> viewModel.mailListItemClicked(item, requireActivity(), requireView())
        }
    }

    override fun onLongClicked(item: MailListContentItem): Boolean {
        // Returns false without selecting until the model's selection timeout has passed, which
        // leaves the long press unconsumed.
        if (!viewModel.isMailSelectionTimeOutPassed()) return false
        toggleSelection(item)
        return true
    }

    override fun onStarClicked(item: MailListMailItem) {
        // Does nothing in folders without star support; the new state is the opposite of the row's
        // isStarred.
        if (!viewModel.isStarSupported) return
        viewModel.toggleStar(item.accountId, item.id, !item.isStarred)
        viewModel.trackItemStarClick(item.id)
    }

    override fun isSelected(item: MailListContentItem) = viewModel.isItemAlreadySelected(item.id)

    override fun onAdShown(item: MailListInboxAdItem) = viewModel.trackInboxAdDisplayed(item.uuid)

    /**
     * Flips the id in the model. If no selection is left, the mode ends; a first selection starts
     * the mode; otherwise invalidate reruns onPrepareActionMode. Every row is then rebound to draw
     * its selection state.
     */
    private fun toggleSelection(item: MailListContentItem) {
        if (viewModel.isItemAlreadySelected(item.id)) viewModel.removeFromSelectedItem(item.id) else viewModel.addToSelectedItems(item.id)
        when {
            !viewModel.isThereAnySelectedItem() -> actionMode?.finish()
            actionMode == null -> actionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(actionModeCallback)
            else -> actionMode?.invalidate()
        }
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Only rows currently in the adapter count: with ids 5 and 9 selected but only 5 listed, the
     * result is {5}.
     */
    override fun getSelectedMailIds(): Set<Long> =
        listAdapter.items.filterIsInstance<MailListContentItem>().map { it.id }.filter(viewModel::isItemAlreadySelected).toSet()

    override fun finishActionMode() {
        actionMode?.finish()
    }

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.mail_list_action_mode, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Runs when the mode starts and on each invalidate, so the title shows the current
            // count, such as "3".
            mode.title = getSelectedMailIds().size.toString()
            viewModel.prepareMenu(this@MailListFragment, menu)
            return true
        }

        // The model carries out the clicked entry, given this fragment twice plus the account,
        // folder and type; its result says whether the click was handled.
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = viewModel.onActionItemClicked(
            this@MailListFragment, this@MailListFragment, viewModel.accountId, viewModel.folder, viewModel.folderType, item,
        )

        override fun onDestroyActionMode(mode: ActionMode) {
            // Clears the selected ids still in the list and resets actionMode, so swipes and plain
            // clicks work again. All rows are rebound to drop their selection marks.
            getSelectedMailIds().forEach { viewModel.removeFromSelectedItem(it) }
            actionMode = null
            listAdapter.notifyDataSetChanged()
        }
    }

    /**
     * onViewCreated reads the two argument keys, and onOneInboxChosen looks up the two folder
     * types.
     */
    companion object {
        const val ARG_ACCOUNT_ID = "MailListFragment.AccountId"
        const val ARG_FOLDER = "MailListFragment.Folder"
        private const val INBOX = 0
        private const val SMART_INBOX = 12

        @JvmStatic
        fun newInstance(args: Bundle): MailListFragment = MailListFragment().apply { arguments = args }
    }
}
