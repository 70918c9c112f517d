/*
 * Hosts the app's module screens in one activity with two containers, a main one and a
 * navigation-drawer one, both filled by fragment transactions. The drawer toggle, back handling,
 * tab selection and action-mode changes go to whichever ModuleFragmentApi fragment is in the main
 * container. currentMainFragment is the lookup they all use, so each delegation follows the
 * fragment shown at that moment. onCreate builds the views, registers with the module host,
 * restores whether the consent check already ran and picks the first tab. The check itself starts
 * in onResume, and its progress, dialog and debug toasts arrive as one-shot events from the view
 * model.
 */
package com.meltarix.portal.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackProvider
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackType
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.debug.DebugDrawerActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.mail.maillist.view.FragmentsSharedViewModel
import com.meltarix.portal.model.Folder
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutLogicViewModel
import com.meltarix.portal.ui.permissionPlayOut.Usecase
import de.web.mobile.android.mail.R

/**
 * The launcher activity. Its action bar shows the app name; the container below it holds the
 * main screen, and the drawer beside it the navigation of the module shown. At app start it checks
 * the consent layer (PPP) and shows it when due. At start the main screen is the mail tab
 * ([MainFragment]) for the default account, or for the account and folder an intent names; with
 * other modules plugged in, a bottom bar switches between the tabs.
 */
class HostActivity : AppCompatActivity(), HostActivityApi {

    /**
     * Resolved when the activity object is constructed, before onCreate. The module host,
     * preferences and consent view model below all come from it.
     */
    private val component = ComponentProvider.getApplicationComponent()

    private val moduleHost = component.moduleHost()

    private val preferences = component.preferences

    private val mailIntentResolver = MailIntentResolver()

    private lateinit var drawerLayout: DrawerLayout

    private lateinit var bottomNavigation: BottomNavigationView

    /**
     * Null until a ModuleFragmentApi main fragment supplies a toggle. setUpDrawerToggle removes
     * the old one's listener before installing a new one, so only the newest toggle listens to the
     * drawer.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * Non-null only between registerFeedbackProvider and unRegisterFeedbackProvider. Whether the
     * menu shows the feedback item depends on it.
     */
    private var feedbackProvider: FeedbackProvider? = null

    /** The mail tab and at least one other module: the bottom bar switches between them. */
    val isInMultiModuleMode: Boolean
        get() = moduleHost.modules.isNotEmpty()

    /**
     * The factory takes the view model from the application component. viewModels keeps the same
     * instance across configuration changes.
     */
    private val permissionPlayOutViewModel: PermissionPlayOutLogicViewModel by viewModels {
        viewModelFactory { initializer { component.permissionPlayOutLogicViewModel() } }
    }

    /**
     * Makes the consent check run once per activity. The flag is kept in the saved state, so a
     * recreated activity does not start the check again.
     */
    private var permissionPlayOutChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Started before super.onCreate so the measured span covers all of the activity's
        // creation.
        component.timeTracker().trackStart(PermissionPlayOutHelper.TIME_TRACKING_SINCE_ON_CREATE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        drawerLayout = findViewById(R.id.drawer_layout)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        bottomNavigation.isVisible = isInMultiModuleMode
        bottomNavigation.setOnItemSelectedListener { onTabClicked(it.itemId) }
        // On recreation the restored drawer fragment unlocks the drawer. On a fresh start the
        // drawer stays locked closed until a tab fills its container.
        enableDrawer(supportFragmentManager.findFragmentById(R.id.navigation_drawer_container) != null)
        moduleHost.onHostActivityCreated(this)
        // Read before the first onResume, so a recreated activity sees that the check already ran.
        permissionPlayOutChecked = savedInstanceState?.getBoolean(KEY_PPP_CHECKED) ?: false
        observePermissionPlayOut()
        onBackPressedDispatcher.addCallback(this, backCallback)
        // Each account change reported by the shared view model shows that account's login name as
        // the subtitle. An account the preferences don't know clears the subtitle.
        ViewModelProvider(this)[FragmentsSharedViewModel::class.java].accountChange.observe(this) {
            supportActionBar?.subtitle = preferences.getAccount(it.first)?.loginName
        }
        when {
            // After recreation the fragment manager restores the fragments itself, so no tab is
            // added again.
            savedInstanceState != null -> Unit
            mailIntentResolver.canHandleIntent(intent) -> showMailTab(intent.extras!!)
            else -> showDefaultMailTab()
        }
    }

    // The main fragment shows its folder once resumed; its toggle then knows the account.
    override fun onResumeFragments() {
        super.onResumeFragments()
        setUpDrawerToggle()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The shown module fragment gets the intent first. The mail tab is rebuilt from the
        // intent's extras only when that fragment doesn't take the intent and the mail resolver
        // accepts it.
        if ((currentMainFragment as? ModuleFragmentApi)?.handleIntent(this, intent) != true && mailIntentResolver.canHandleIntent(intent)) {
            showMailTab(intent.extras!!)
        }
    }

    /** A result of an activity the mail list started (the mail view's smart-inbox category) goes to the mail tab. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        @Suppress("DEPRECATION")
        currentMainFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /** The mail tab for the first account; the list opens the account's default folder (its inbox). */
    private fun showDefaultMailTab() {
        // With no accounts no tab is added, and the main container stays empty.
        val account = preferences.accounts.firstOrNull() ?: return
        showMailTab(bundleOf(MailIntentResolver.EXTRA_ACCOUNT_ID to account.id, MailIntentResolver.EXTRA_FOLDER to Folder.InvalidFolder))
    }

    private fun showMailTab(args: Bundle) {
        // Both containers are replaced in one synchronous commit, so currentMainFragment already
        // returns the new MainFragment when setUpDrawerToggle runs below.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, MainFragment.newInstance(args))
            .replace(R.id.navigation_drawer_container, NavigationDrawerFragment(), NavigationDrawerFragment.TAG)
            .commitNow()
        enableDrawer(true)
        setUpDrawerToggle()
    }

    private fun setUpDrawerToggle() {
        // The previous toggle's listener is removed first, so toggles of earlier fragments stop
        // reacting to the drawer.
        drawerToggle?.let(drawerLayout::removeDrawerListener)
        // If the main fragment is not a ModuleFragmentApi, no new toggle is installed.
        val main = currentMainFragment as? ModuleFragmentApi ?: return
        drawerToggle = main.getActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close).also {
            drawerLayout.addDrawerListener(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // syncState sets the indicator to match whether the drawer is open or closed right
            // now.
            it.syncState()
        }
    }

    private fun onTabClicked(itemId: Int): Boolean {
        val main = currentMainFragment as? ModuleFragmentApi
        // Before the news module replaces the current module, that module is told it lost the tab.
        // Any other item id counts as the mail tab.
        if (itemId == R.id.tab_news) {
            main?.onTabUnselected()
            showModule(moduleHost.newsModule)
        } else {
            // main is null when the container is empty or holds a fragment that is not a
            // ModuleFragmentApi. In that case the mail tab is built first, and the container is
            // then looked up again so the new fragment is the one told it is selected.
            if (main == null) showDefaultMailTab()
            (currentMainFragment as? ModuleFragmentApi)?.onTabSelected()
        }
        // Returning true lets the bottom bar mark the tapped item as selected.
        return true
    }

    // The bottom bar makes room for a selection's action mode.
    override fun onSupportActionModeStarted(mode: ActionMode) {
        super.onSupportActionModeStarted(mode)
        // In single-module mode the bar is already hidden, so it is not touched.
        if (isInMultiModuleMode) {
            bottomNavigation.isVisible = false
            (currentMainFragment as? ModuleFragmentApi)?.onBottomNavigationHidden()
        }
    }

    override fun onSupportActionModeFinished(mode: ActionMode) {
        super.onSupportActionModeFinished(mode)
        if (isInMultiModuleMode) {
            bottomNavigation.isVisible = true
            (currentMainFragment as? ModuleFragmentApi)?.onBottomNavigationShown()
        }
    }

    // Back closes the drawer, then goes back inside the tab; only then does it leave the app.
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            when {
                // The order matters: an open drawer takes back first, then the module fragment,
                // whose onBackPressed returns true when it consumed the press.
                isDrawerOpened -> closeDrawer()
                (currentMainFragment as? ModuleFragmentApi)?.onBackPressed() == true -> Unit
                else -> {
                    // Disabling this callback before dispatching again hands the press to the next
                    // callback or to the default behavior instead of back to this one. It is
                    // re-enabled for the next press.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }
    }

    /** The screen in front asks for feedback through the menu while it is registered. */
    fun registerFeedbackProvider(provider: FeedbackProvider) {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which adds the feedback item
        // or leaves it out.
        feedbackProvider = provider
        invalidateOptionsMenu()
    }

    fun unRegisterFeedbackProvider() {
        feedbackProvider = null
        invalidateOptionsMenu()
    }

    // Added last: the mail tab clears the items added before its own.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The findItem check keeps the item from being added twice when the menu is prepared
        // again.
        if (feedbackProvider != null && menu.findItem(R.id.menu_feedback) == null) {
            menu.add(Menu.NONE, R.id.menu_feedback, Menu.NONE, R.string.feedback_menu_title)
        }
        return super.onPrepareOptionsMenu(menu)
    }


    // Online storage opens its browser; news shows the news module with its drawer; debuggable
    // builds also get the debug drawer.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.menu_online_storage, Menu.NONE, R.string.cloud_browser_title)
        menu.add(Menu.NONE, R.id.menu_news, Menu.NONE, R.string.news_navigation_drawer_title)
        // Reads the installed app's debuggable manifest flag at runtime to decide whether the
        // debug item appears.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            menu.add(Menu.NONE, R.id.menu_debug_drawer, Menu.NONE, R.string.debug_drawer_title)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle gets the home button first. It returns true when it opened or closed
        // the drawer.
        if (drawerToggle?.onOptionsItemSelected(item) == true) return true
        if (item.itemId == R.id.menu_feedback) {
            // The feedback type is fixed to MAIL_LIST here, whichever screen registered the
            // provider.
            feedbackProvider?.onGiveFeedback(FeedbackType.MAIL_LIST)
            return true
        }
        if (item.itemId == R.id.menu_online_storage) {
            startActivity(Intent(this, MediaBrowserActivity::class.java))
            return true
        }
        if (item.itemId == R.id.menu_news) {
            showModule(moduleHost.newsModule)
            return true
        }
        if (item.itemId == R.id.menu_debug_drawer) {
            startActivity(Intent(this, DebugDrawerActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Shows the module's main screen and opens its drawer. */
    private fun showModule(module: ModuleApi) {
        // A module that returns no fragments leaves the screen unchanged.
        val fragments = module.getFragments() ?: return
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.main_container, fragments.getMainFragment())
        // A module without a drawer fragment leaves the previous drawer content in its container.
        fragments.getNavigationDrawerFragment()?.let { transaction.replace(R.id.navigation_drawer_container, it) }
        // commitNow puts the fragments in place before the drawer is unlocked and opened.
        transaction.commitNow()
        enableDrawer(true)
        drawerLayout.openDrawer(GravityCompat.START)
    }

    override val currentMainFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.main_container)

    override val isDrawerOpened: Boolean
        get() = drawerLayout.isDrawerOpen(GravityCompat.START)

    override fun enableDrawer(enable: Boolean) {
        // In LOCK_MODE_LOCKED_CLOSED the drawer stays closed and a swipe cannot open it.
        drawerLayout.setDrawerLockMode(if (enable) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    override fun onResume() {
        // Started before super.onResume so the measured span includes it.
        component.timeTracker().trackStart(PermissionPlayOutHelper.TIME_TRACKING_SINCE_ON_RESUME)
        super.onResume()
        if (!permissionPlayOutChecked) {
            permissionPlayOutChecked = true
            permissionPlayOutViewModel.checkPermissionPlayOut(Usecase.Appstart, WebSettings.getDefaultUserAgent(this))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_PPP_CHECKED, permissionPlayOutChecked)
    }

    private fun observePermissionPlayOut() {
        // requireViewById throws when the layout has no progress view, so that failure shows at
        // creation and not on the first event.
        val progress = ActivityCompat.requireViewById<View>(this, R.id.ppp_progress)
        // getContentIfNotHandled hands out each event once. Observers registered again after
        // recreation therefore do not replay an old progress change or dialog.
        permissionPlayOutViewModel.showProgressEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { progress.visibility = View.VISIBLE }
        }
        permissionPlayOutViewModel.hideProgressEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { progress.visibility = View.GONE }
        }
        permissionPlayOutViewModel.showPPPDialogEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { info ->
                progress.visibility = View.GONE
                // The dialog is shown under PPP_DIALOG_TAG. When it closes it posts RESULT_CLOSED,
                // and the listener below reports that to the view model.
                PermissionPlayOutDialogFragment.newInstance(info).show(supportFragmentManager, PPP_DIALOG_TAG)
            }
        }
        permissionPlayOutViewModel.debugToastEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.takeIf { BuildConfig.DEBUG }?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }
        // The listener is tied to this activity's lifecycle. It tells the view model the consent
        // request was handled once the dialog posts RESULT_CLOSED.
        supportFragmentManager.setFragmentResultListener(PermissionPlayOutDialogFragment.RESULT_CLOSED, this) { _, _ ->
            permissionPlayOutViewModel.displayPppRequestHandled()
        }
    }

    companion object {
        const val PPP_DIALOG_TAG = "permission_play_out_dialog"
        /**
         * The bundle key for permissionPlayOutChecked.
         */
        private const val KEY_PPP_CHECKED = "ppp_checked"
    }
}
