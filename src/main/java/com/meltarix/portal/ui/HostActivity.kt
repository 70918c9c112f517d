package com.meltarix.portal.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.debug.DebugDrawerActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutLogicViewModel
import com.meltarix.portal.ui.permissionPlayOut.Usecase
import de.web.mobile.android.mail.R

/**
 * The launcher activity. Its action bar shows the app name; the container below it holds the
 * main screen, and the drawer beside it the navigation of the module shown. At app start it checks
 * the consent layer (PPP) and shows it when due.
 */
class HostActivity : AppCompatActivity(), HostActivityApi {

    private val component = ComponentProvider.getApplicationComponent()

    private val moduleHost = component.moduleHost()

    private lateinit var drawerLayout: DrawerLayout

    private val permissionPlayOutViewModel: PermissionPlayOutLogicViewModel by viewModels {
        viewModelFactory { initializer { component.permissionPlayOutLogicViewModel() } }
    }

    private var permissionPlayOutChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        component.timeTracker().trackStart(PermissionPlayOutHelper.TIME_TRACKING_SINCE_ON_CREATE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        drawerLayout = findViewById(R.id.drawer_layout)
        enableDrawer(supportFragmentManager.findFragmentById(R.id.navigation_drawer_container) != null)
        moduleHost.onHostActivityCreated(this)
        permissionPlayOutChecked = savedInstanceState?.getBoolean(KEY_PPP_CHECKED) ?: false
        observePermissionPlayOut()
    }

    // Online storage opens its browser; news shows the news module with its drawer; debuggable
    // builds also get the debug drawer.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.menu_online_storage, Menu.NONE, R.string.cloud_browser_title)
        menu.add(Menu.NONE, R.id.menu_news, Menu.NONE, R.string.news_navigation_drawer_title)
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            menu.add(Menu.NONE, R.id.menu_debug_drawer, Menu.NONE, R.string.debug_drawer_title)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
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
        val fragments = module.getFragments() ?: return
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.main_container, fragments.getMainFragment())
        fragments.getNavigationDrawerFragment()?.let { transaction.replace(R.id.navigation_drawer_container, it) }
        transaction.commitNow()
        enableDrawer(true)
        drawerLayout.openDrawer(GravityCompat.START)
    }

    override val currentMainFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.main_container)

    override val isDrawerOpened: Boolean
        get() = drawerLayout.isDrawerOpen(GravityCompat.START)

    override fun enableDrawer(enable: Boolean) {
        drawerLayout.setDrawerLockMode(if (enable) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    override fun onResume() {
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
        val progress = ActivityCompat.requireViewById<View>(this, R.id.ppp_progress)
        permissionPlayOutViewModel.showProgressEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { progress.visibility = View.VISIBLE }
        }
        permissionPlayOutViewModel.hideProgressEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { progress.visibility = View.GONE }
        }
        permissionPlayOutViewModel.showPPPDialogEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { info ->
                progress.visibility = View.GONE
                PermissionPlayOutDialogFragment.newInstance(info).show(supportFragmentManager, PPP_DIALOG_TAG)
            }
        }
        permissionPlayOutViewModel.debugToastEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.takeIf { BuildConfig.DEBUG }?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }
        supportFragmentManager.setFragmentResultListener(PermissionPlayOutDialogFragment.RESULT_CLOSED, this) { _, _ ->
            permissionPlayOutViewModel.displayPppRequestHandled()
        }
    }

    companion object {
        const val PPP_DIALOG_TAG = "permission_play_out_dialog"
        private const val KEY_PPP_CHECKED = "ppp_checked"
    }
}
