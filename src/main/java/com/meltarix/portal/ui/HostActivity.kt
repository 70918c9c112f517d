package com.meltarix.portal.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.debug.DebugDrawerActivity
import com.meltarix.portal.injection.ComponentProvider
import de.web.mobile.android.mail.R

/**
 * The launcher activity. Its action bar shows the app name; the container below it holds the
 * main screen, and the drawer beside it the navigation of the module shown.
 */
class HostActivity : AppCompatActivity(), HostActivityApi {

    private val moduleHost = ComponentProvider.getApplicationComponent().moduleHost()

    private lateinit var drawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        drawerLayout = findViewById(R.id.drawer_layout)
        enableDrawer(supportFragmentManager.findFragmentById(R.id.navigation_drawer_container) != null)
        moduleHost.onHostActivityCreated(this)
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
}
