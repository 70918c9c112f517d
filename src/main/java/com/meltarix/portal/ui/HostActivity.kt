package com.meltarix.portal.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.debug.DebugDrawerActivity
import de.web.mobile.android.mail.R

/**
 * The launcher activity. Its action bar shows the app name; the container below it holds the
 * main screen.
 */
class HostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
    }

    // Debuggable builds get a menu item that opens the debug drawer.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.menu_online_storage, Menu.NONE, R.string.cloud_browser_title)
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
        if (item.itemId == R.id.menu_debug_drawer) {
            startActivity(Intent(this, DebugDrawerActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
