/*
 * Hosts the mail module's main screen: a single child fragment in fragment_container is swapped
 * between the mail list, the orders (shopping list) screen and the newsletter web view. Account
 * and folder changes arrive from the view model's LiveData, from back presses, intents and
 * activity results. They are routed through handleFolderToOpen and navigateToMailListFragment,
 * which also keep the activity's navigation drawer fragment and the drawer toggle in step. The
 * current account and folder are not stored here but read from the active child each time.
 * Injection must run in onCreate before the view model is built, and hostActivityApi is set in
 * onAttach.
 */
package com.meltarix.portal.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountUiEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackProvider
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackType
import com.meltarix.portal.android.mail.feedbackdialog.domain.FeedbackDialogConfig
import com.meltarix.portal.android.mail.feedbackdialog.ui.FeedbackBottomSheetDialog
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.FragmentsSharedViewModel
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.mail.maillist.view.NewsletterWebviewSubscriptionListener
import com.meltarix.portal.model.Folder
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.newsletter.ui.NewsletterWebViewFragment
import com.meltarix.portal.newsletter.ui.NewsletterWebViewLoadFailureListener
import com.meltarix.portal.newsletter.webview.NewsletterWebHandshakeStatus
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFilterStateHolder
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.OrderFilter
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.folder.FolderSelectedListener
import com.meltarix.portal.ui.maildetails.getResultFromActivityResult
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import com.meltarix.portal.ui.maillist.MainFragmentDrawerToggle

import de.web.mobile.android.mail.R

import javax.inject.Inject

import timber.log.Timber

class MainFragment : Fragment(),
    ModuleFragmentApi,
    FolderIdProvider,
    AccountIdProvider,
    FolderSelectedListenerProvider,
    FeedbackProvider,
    NewsletterWebViewLoadFailureListener,
    NewsletterWebviewSubscriptionListener,
    ShoppingListFilterStateHolder {

    @Inject
    lateinit var navigationDrawerManager: NavigationDrawerManager

    @Inject
    lateinit var folderRepository: FolderRepository

    @Inject
    lateinit var mailListModuleAdapterImpl: MailListModuleAdapterImpl

    @Inject
    internal lateinit var tracker: MailModuleTracker

    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var mainFragmentViewModelFactory: MainFragmentViewModelFactory

    @Inject
    lateinit var featureManager: FeatureManager

    @Inject
    lateinit var mailIntentResolver: MailIntentResolver

    /**
     * Order filters last reported through setFilterState. They are saved in onSaveInstanceState,
     * restored in onCreate and handed to each new ShoppingListFragment, so a recreated orders
     * screen keeps its filters.
     */
    private var shoppingListFilters: Set<OrderFilter> = setOf()
    /**
     * Set only in onAttach, and only when the attaching context implements HostActivityApi.
     * onResume, onTabSelected, trackSmartInboxTeaser and onDestroy read it, so the host must
     * implement that interface.
     */
    private lateinit var hostActivityApi: HostActivityApi
    private lateinit var fragmentsSharedViewModel: FragmentsSharedViewModel
    /**
     * Bound in onViewCreated. The padding helpers write to it, so they only work once the view
     * exists.
     */
    private lateinit var fragmentContainer: FrameLayout

    /**
     * Null until the host asks for a toggle through getActionBarDrawerToggle. Navigation then
     * keeps its accountId in step with the account being shown.
     */
    private var mainFragmentDrawerToggle: MainFragmentDrawerToggle? = null

    private lateinit var viewModel: MainFragmentViewModel
    /**
     * Needs the injected factory, so it must run after inject in onCreate. The main view model is
     * scoped to this fragment, while the shared one is scoped to the host activity so that other
     * fragments get the same instance. The cast throws if the activity is not a HostActivity.
     */
    private fun setupViewModel() {
        viewModel = ViewModelProvider(
            this,
            mainFragmentViewModelFactory
        )[MainFragmentViewModel::class.java]
        fragmentsSharedViewModel =
            ViewModelProvider(activity as HostActivity)[FragmentsSharedViewModel::class.java]
        // Observed with the fragment itself as lifecycle owner. Each emission is first pushed to
        // the shared view model. The mail list is only rebuilt when both the account id and the
        // folder differ from what the active child reports. The index pixel is sent on every
        // emission.
        viewModel.accountChangeLiveData.observe(this) {
            val accountId = it.first
            val folder = it.second
            fragmentsSharedViewModel.onAccountChange(accountId, folder)
            if (currentAccountId != accountId && currentFolder != folder) {
                navigateToMailListFragment(accountId = accountId, folder = folder)
            }
            tracker.callIndexPixel(context)
        }
        viewModel.folderChangeLiveData.observe(this) {
            // Only content still returned by getContentIfNotHandled is routed; a null event or a
            // null result is ignored.
            it?.getContentIfNotHandled()?.let { folderEvent ->
                handleFolderToOpen(folderEvent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getApplicationComponent().inject(this)
        setupViewModel()

        // Filters are restored only when the fragment is recreated, using the same key that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            val filters =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getParcelableArrayList(
                        "ShoppingListViewModel.Filters",
                        OrderFilter::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getParcelableArrayList<OrderFilter>("ShoppingListViewModel.Filters")
                }

            if (filters != null) {
                // Converting the list to a set collapses any duplicate filters.
                shoppingListFilters = filters.map { it }.toSet()
            }
        }
    }

    private fun showFeedbackDialog(feedbackType: FeedbackType) {
        // Does nothing once the fragment has no activity. If a fragment tagged "feedback_dialog"
        // already exists in the activity's fragment manager, no new dialog is shown. Pending
        // transactions are executed right after showing.
        activity?.also { activity ->
            val existingDialog = activity.supportFragmentManager.findFragmentByTag("feedback_dialog")
            if (existingDialog == null) {
                val arguments = Bundle().apply {
                    putParcelable("feedback_dialog_ui_config", getFeedbackDialogConfig(feedbackType))
                }
                FeedbackBottomSheetDialog.showDialog(arguments, parentFragmentManager)
                activity.supportFragmentManager.executePendingTransactions()
            }
        }
    }

    /**
     * Texts come from the feedback type's resources plus the shared dialog strings. The account id
     * and test group come from the account shown in the active child, and the test group is empty
     * when Preferences has no such account.
     */
    private fun getFeedbackDialogConfig(feedbackType: FeedbackType): FeedbackDialogConfig {
        return FeedbackDialogConfig(
            dialogTitle = getString(feedbackType.titleResId),
            dialogSubtitle = getString(feedbackType.subtitleResId),
            dialogPositiveBtnTxt = getString(R.string.feedback_dialog_positive_button_text),
            dialogNegativeBtnTxt = getString(R.string.feedback_dialog_negative_button_text),
            dialogCancelBtnTxt = getString(R.string.feedback_dialog_cancel_text),
            dialogTextFieldHint = getString(feedbackType.textFieldLabelResId),
            dialogTextFieldValidationMessage = getString(R.string.feedback_dialog_warning_text),
            feedbackCampaign = feedbackType.campaign,
            feedbackVariant = feedbackType.variant,
            feedbackAccountId = currentAccountId,
            feedbackTestgroup = preferences.getAccount(currentAccountId)?.testgroupString ?: "",
            dialogOptionalText = getString(R.string.feedback_dialog_optional_text)
        )
    }

    /**
     * Does nothing when the requested folder equals the one already shown. Only folders flagged
     * hasSpecialFragment with a non-null folder are dispatched by folder type; everything else
     * goes to the mail list. Example: type 11 with a folder opens orders, type 10 opens the
     * newsletter screen, and type 5 with the flag set is only logged.
     */
    private fun handleFolderToOpen(folderToOpen: FolderToOpen) {
        if (currentFolder != folderToOpen.folder) {
            if (folderToOpen.hasSpecialFragment && folderToOpen.folder != null) {
                when {
                    // orders folder type
                    folderToOpen.folderType == 11 ->
                        switchToOrdersFragment(folderToOpen.accountId, folderToOpen.folder)

                    // newsletter webview folder type
                    folderToOpen.folderType == 10 ->
                        switchToNewsletterFragment(folderToOpen.accountId, folderToOpen.folder)

                    else -> Timber.e(
                        "Incorrect folder to open combination: %s",
                        folderToOpen
                    )
                }
            } else {
                // A null folder here makes navigateToMailListFragment open the account's default
                // folder, which requires a non-null account id.
                navigateToMailListFragment(accountId = folderToOpen.accountId, folder = folderToOpen.folder)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HostActivityApi) {
            hostActivityApi = context
        } else {
            Timber.v("The fragment doesn't have access to HostActivityApi.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentContainer = view.findViewById(R.id.fragment_container)
        // The initial bottom padding depends on whether the host is in multi-module mode.
        updateContainerPadding()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes every item already in the menu at this point.
        menu.clear()
    }

    override fun onResume() {
        super.onResume()
        // Read once, because the getter queries the child fragment manager on every access.
        val currentAccountId = currentAccountId
        (activity as? HostActivity)?.registerFeedbackProvider(this)
        // Makes sure a child exists before it is inspected below; with an empty container this
        // builds a mail list from the fragment's arguments.
        addInitialFragmentIfNeeded()
        // The options menu is enabled only when this fragment is the host's current main fragment
        // and a mail list is shown.
        if (mailListModuleAdapterImpl.isCurrentFragmentMailMainFragment(hostActivityApi.currentMainFragment)) {
            if (currentActiveFragment is MailListFragment) {
                setHasOptionsMenu(true)
            }
        }

        // The drawer selection is rearranged only when the One Inbox state differs from the value
        // remembered in the view model. The view model survives configuration changes, so a plain
        // rotation does not repeat this.
        val currentAccount = viewModel.getAccountFromId(currentAccountId)
        val accountIsOneInbox = currentAccount != null && currentAccount.isOneInboxActive
        if (viewModel.wasAccountOneInbox != accountIsOneInbox) {
            viewModel.wasAccountOneInbox = accountIsOneInbox
            arrangeNavigationDrawerSelectedItems(accountIsOneInbox)
        }
    }

    private fun arrangeNavigationDrawerSelectedItems(isOneInboxChosen: Boolean) {
        // Folder type 12 is requested while One Inbox is active and 0 otherwise; the drawer then
        // shows the folder returned for that type.
        val folderType =
            if (isOneInboxChosen) {
                12
            } else {
                0
            }
        val folderForType = viewModel.getFolderForType(folderType, currentAccountId)

        navigationDrawerFragment?.apply {
            updateAccountAndFolder(currentAccountId, folderForType)
        }
    }

    override fun onPause() {
        (activity as? HostActivity)?.unRegisterFeedbackProvider()
        super.onPause()
    }

    /**
     * Sends the onboarding event only if the drawer is open and the teaser view inside the drawer
     * fragment exists and is visible. A closed drawer, a missing drawer fragment or a hidden
     * teaser sends nothing.
     */
    private fun trackSmartInboxTeaser(accountId: Long) {
        val drawerFragment = navigationDrawerFragment
        if (hostActivityApi.isDrawerOpened && drawerFragment != null) {
            val teaserTextView = drawerFragment.view?.findViewById<View>(R.id.smartInboxTeaserTextView)
            if (teaserTextView == null || teaserTextView.visibility != View.VISIBLE) {
                return
            }
            tracker.callTracker(
                accountId,
                MailTrackerSections.SMART_INBOX_ONBOARDING_DRAWER_ENTRY_VIEW,
                "campaign=onboarding_navdrawer"
            )
        }
    }

    /**
     * Account UI events and folder selections are handled by the view model, not by this fragment.
     */
    override fun getAccountEventListener(): AccountUiEvents {
        return viewModel
    }

    override fun getFolderSelectedListener(): FolderSelectedListener {
        return viewModel
    }

    fun updateSelectedFolder(selectedFolder: Folder) {
        navigationDrawerFragment?.updateFolder(selectedFolder)
    }

    /**
     * First the active child may consume back. If it does, the drawer manager and the drawer
     * fragment are reset to the account's default folder inside a lifecycle coroutine that runs
     * while the fragment is at least created.
     */
    override fun onBackPressed(): Boolean {
        val currentFragment = currentActiveFragment
        if (currentFragment is OnBackPressedListener && currentFragment.onBackPressed()) {
            lifecycleScope.launchWhenCreated {
                navigationDrawerManager.setSelectedFolder(viewModel.getDefaultFolderIdForAccount(currentAccountId))
                navigationDrawerFragment?.updateFolder(viewModel.getDefaultFolderIdForAccount(currentAccountId))
            }
            return true
        }

        // Otherwise, more than one entry on the child back stack means back returns to the mail
        // list of the default folder. With one entry or none, false lets the host handle back.
        if (childFragmentManager.backStackEntryCount > 1) {
            lifecycleScope.launchWhenCreated {
                navigateToMailListFragment(folder = viewModel.getDefaultFolderIdForAccount(currentAccountId))
            }
            return true
        }
        return false
    }

    /**
     * Returns true for every intent the resolver accepts, even when the intent has no extras or
     * the context is not a HostActivity; in those cases nothing navigates. Missing extras fall
     * back to -333L and Folder.InvalidFolder, and both are passed on as they are.
     */
    override fun handleIntent(activity: Activity?, intent: Intent): Boolean {
        return if (mailIntentResolver.canHandleIntent(intent)) {
            intent.extras?.let {
                if (requireContext() is HostActivity) {
                    val accountId =
                        it.getLong("MailListFragment.AccountId", -333L)
                    val folder = it.getParcelable<Folder>("MailListFragment.Folder") ?: Folder.InvalidFolder
                    navigateToMailListFragment(accountId = accountId, folder = folder)
                }
            }
            true
        } else {
            false
        }
    }

    override fun getActionBarDrawerToggle(
        activity: AppCompatActivity?,
        drawerLayout: DrawerLayout?,
        toolbar: Toolbar?,
        @StringRes openDrawerContentDescRes: Int,
        @StringRes closeDrawerContentDescRes: Int
    ): ModuleActionBarDrawerToggle {
        // Builds a new toggle on every call and replaces the stored one; it starts on the account
        // the active child reports.
        MainFragmentDrawerToggle(
            activity,
            drawerLayout,
            toolbar,
            openDrawerContentDescRes,
            closeDrawerContentDescRes,
            tracker,
            featureManager
        ).let { mainFragmentDrawerToggle = it }
        mainFragmentDrawerToggle?.accountId = currentAccountId

        return mainFragmentDrawerToggle!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result recognised by getResultFromActivityResult opens its smart inbox category
        // through the view model, using the folder's type. Any other result is forwarded to the
        // active child fragment.
        val resultFromSmartInbox = getResultFromActivityResult(resultCode, data)
        resultFromSmartInbox?.run {
            viewModel.openSmartInboxCategory(accountId, folder, viewModel.getFolderType(folder))
        } ?: run {
            currentActiveFragment?.onActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Re-enables the options menu and the drawer, and lets a child implementing
     * TabSelectionListener react to the selection.
     */
    override fun onTabSelected() {
        setHasOptionsMenu(true)
        hostActivityApi.enableDrawer(true)
        val currentFragment = currentActiveFragment
        if (currentFragment is TabSelectionListener) {
            currentFragment.onThisTabSelected()
        }
    }

    override fun onTabUnselected() {
        setHasOptionsMenu(false)
    }

    override fun onBottomNavigationHidden() {
        // Hiding the bottom navigation removes all padding, including the multi-module base
        // padding. Showing it again restores only that base padding.
        fragmentContainer.setPadding(0, 0, 0, 0)
    }

    override fun onBottomNavigationShown() {
        updateContainerPadding()
    }

    private fun updateContainerPadding() {
        // The isAdded check keeps requireActivity in getBaseBottomPadding from throwing.
        // fragmentContainer must already be bound, so this cannot run before onViewCreated.
        if (isAdded) {
            fragmentContainer.setPadding(0, 0, 0, getBaseBottomPadding())
        }
    }

    /**
     * @return Returns additional bottom padding of container if the host is in multi module mode
     * or 0 otherwise.
     */
    private fun getBaseBottomPadding(): Int {
        val hostActivity = requireActivity() as HostActivity
        return if (hostActivity.isInMultiModuleMode) {
            // The dimension in pixels, truncated toward zero by toInt.
            hostActivity.resources.getDimension(R.dimen.action_mode_toolbar_min_height).toInt()
        } else {
            0
        }
    }

    /**
     * Skipped when orders are already shown, so repeated selection does not stack copies. The new
     * screen goes on the back stack and receives the remembered filters. Pending transactions run
     * at once so that currentActiveFragment and the drawer see the new child before the menu is
     * rebuilt.
     */
    private fun switchToOrdersFragment(accountId: Long, folder: Folder) {
        if (currentActiveFragment !is ShoppingListFragment) {
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    ShoppingListFragment.newInstance(
                        accountId,
                        folder,
                        Bundle().apply {
                            putParcelableArrayList("ShoppingListViewModel.Filters", ArrayList(shoppingListFilters))
                        }

                    ),
                    "ShoppingListFragment"
                )
                .addToBackStack("ShoppingListFragment")
                .commitAllowingStateLoss()
            childFragmentManager.executePendingTransactions()
            navigationDrawerFragment?.updateFolder(folder)
            requireActivity().invalidateOptionsMenu()
        }
    }

    private fun switchToNewsletterFragment(accountId: Long, folder: Folder) {
        // Once the newsletter handshake has failed, the folder opens in the regular mail list
        // instead.
        if (!NewsletterWebHandshakeStatus.isNewsletterHandshakeFailed) {
            if (currentActiveFragment !is NewsletterWebViewFragment) {
                childFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        NewsletterWebViewFragment.newInstance(accountId, folder),
                        "NewsletterWebViewFragment.TAG"
                    )
                    .addToBackStack("NewsletterWebViewFragment.TAG")
                    .commitAllowingStateLoss()
                childFragmentManager.executePendingTransactions()
                navigationDrawerFragment?.updateFolder(folder)
                requireActivity().invalidateOptionsMenu()
            }
        } else {
            navigateToMailListFragment(folder = folder)
        }
    }

    /**
     * The child currently in fragment_container; currentFolder, currentAccountId and back handling
     * are all derived from it.
     */
    private val currentActiveFragment: Fragment?
        private get() = childFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Looked up by tag in the activity's fragment manager on each access. It is null when detached
     * or when no NavigationDrawerFragment has that tag.
     */
    private val navigationDrawerFragment: NavigationDrawerFragment?
        private get() {
            activity?.also { activity ->
                val fragment = activity.supportFragmentManager.findFragmentByTag(NavigationDrawerFragment.TAG)
                if (fragment is NavigationDrawerFragment) {
                    return fragment
                }
            }
            return null
        }

    /**
     * Packs the account and folder under the same keys that MailListFragment and handleIntent use.
     */
    private fun addInitialFragmentIfNeeded(accountId: Long, folder: Folder) {
        val args = Bundle().apply {
            putLong("MailListFragment.AccountId", accountId)
            putParcelable("MailListFragment.Folder", folder)
        }
        addInitialFragmentIfNeeded(args)
    }

    /**
     * The default extras are the fragment's arguments, and requireArguments throws if none were
     * set. A mail list is added only when the container is empty or holds a fragment of another
     * type; an existing list, orders or newsletter screen is kept. Example: an empty container
     * gets a mail list put on the back stack, while another fragment type is replaced without a
     * back stack entry because the flag is false then.
     */
    private fun addInitialFragmentIfNeeded(extras: Bundle = requireArguments()) {
        val fragment = currentActiveFragment
        val mailListBackstackEntryExists = fragment == null ||
            fragment is ShoppingListFragment || fragment is NewsletterWebViewFragment || fragment is MailListFragment
        if (fragment == null || !mailListBackstackEntryExists) {
            val transaction = childFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    MailListFragment.newInstance(extras),
                    "NewMail/MailListFragment"
                )
            if (mailListBackstackEntryExists) {
                transaction.addToBackStack("NewMail/MailListFragment")
            }
            transaction.commitAllowingStateLoss()
            // Committed immediately so that the drawer update below and later
            // currentActiveFragment reads see the new list.
            childFragmentManager.executePendingTransactions()
            navigationDrawerFragment?.apply {
                // The drawer reads the account and folder from the same extras, with -333L and
                // Folder.InvalidFolder when they are missing.
                val accountId = extras.getLong(
                    "MailListFragment.AccountId",
                    -333L
                )
                val folder = extras.getParcelable<Folder>("MailListFragment.Folder") ?: Folder.InvalidFolder
                updateAccountAndFolder(accountId, folder)
            }
        }
    }

    /**
     * Pops the child back stack down to its first entry, setting the drawer manager's selected
     * folder after each pop when a folder is given. Then there are three cases. Without a folder,
     * the account's default folder is opened through the view model, and the !! throws if
     * accountId is null too. Without an account, the existing mail list switches folder. With
     * both, the first list is created if the stack is empty, or the existing list is moved.
     */
    private fun navigateToMailListFragment(accountId: Long? = null, folder: Folder? = null) {
        while (childFragmentManager.backStackEntryCount > 1) {
            childFragmentManager.popBackStackImmediate()
            folder?.apply { navigationDrawerManager.setSelectedFolder(this) }
        }
        if (folder == null) {
            viewModel.openDefaultFolderForAccount(accountId!!)
            mainFragmentDrawerToggle?.accountId = accountId
        } else if (accountId == null) {
            (currentActiveFragment as? MailListFragment)?.onFolderSelected(folder)
            navigationDrawerFragment?.updateFolder(selectedFolder = folder)
        } else {
            if (childFragmentManager.backStackEntryCount == 0) {
                addInitialFragmentIfNeeded(accountId, folder)
            } else {
                // The list gets the folder resolved by getSmartInboxFolderOrDefault, while the
                // drawer below receives the folder as it was passed in.
                val smartInboxFolder = viewModel.getSmartInboxFolderOrDefault(folder, accountId)
                (currentActiveFragment as? MailListFragment)?.onAccountFolderSelected(accountId, smartInboxFolder)
            }
            navigationDrawerFragment?.updateAccountAndFolder(accountId, selectedFolder = folder)
            // Teaser tracking and the toggle's account update run only after the drawer shows the
            // new account.
            trackSmartInboxTeaser(accountId)
            mainFragmentDrawerToggle?.accountId = accountId
        }
    }

    /**
     * Computed on each read from the active child. A FolderIdProvider reports its own folder, the
     * newsletter screen maps to the folder of type 10, and anything else yields
     * Folder.InvalidFolder.
     */
    override val currentFolder: Folder
        get() {
            val currentFragment = currentActiveFragment
            return when (currentFragment) {
                is FolderIdProvider -> {
                    currentFragment.currentFolder
                }
                is NewsletterWebViewFragment -> {
                    viewModel.getFolderForType(10, currentAccountId)
                }
                else -> {
                    Folder.InvalidFolder
                }
            }
        }

    /**
     * An empty container or a child that is not an AccountIdProvider gives -333L; otherwise the
     * child's own account id is returned.
     */
    override val currentAccountId: Long
        get() {
            val fragment = currentActiveFragment
            return if (fragment == null || fragment is AccountIdProvider) {
                (currentActiveFragment as AccountIdProvider?)?.currentAccountId ?: -333L
            } else {
                -333L
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // hostActivityApi must have been set in onAttach. The tracker is told only when the host
        // still reports a MainFragment as its current main fragment.
        if (hostActivityApi.currentMainFragment is MainFragment) {
            tracker.onMainFragmentDestroyed()
        }
    }

    override fun onGiveFeedback(feedbackType: FeedbackType) {
        showFeedbackDialog(feedbackType)
    }

    override fun fallBackToNativeNewsletter() {
        // Passes only a folder, type 10, so the existing mail list switches folder instead of
        // being rebuilt for an account.
        navigateToMailListFragment(folder = (viewModel.getFolderForType(10, currentAccountId)))
    }

    override fun subscribeToNewsletterWebview() {
        val currentId = currentAccountId
        // Turns on the web view setting for the account before switching. If the handshake has
        // failed, switchToNewsletterFragment opens the mail list instead.
        preferences.getAccount(currentId)?.apply {
            setIsNewsletterWebViewUserEnabled(true)
        }
        switchToNewsletterFragment(currentAccountId, viewModel.getFolderForType(10, currentId))
    }

    override val fragment: Fragment
        get() = this

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): MainFragment {
            // The bundle becomes the fragment's arguments, which addInitialFragmentIfNeeded uses
            // as default extras for the first mail list.
            return MainFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun setFilterState(filters: Set<OrderFilter>) {
        // Only stores the filters; they reach the next ShoppingListFragment that is created and
        // the next saved state.
        shoppingListFilters = filters
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same key that onCreate reads back and ShoppingListFragment receives.
        outState.putParcelableArrayList("ShoppingListViewModel.Filters", ArrayList(shoppingListFilters))
        super.onSaveInstanceState(outState)
    }
}
