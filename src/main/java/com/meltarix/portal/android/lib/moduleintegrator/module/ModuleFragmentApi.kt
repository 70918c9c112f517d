package com.meltarix.portal.android.lib.moduleintegrator.module

import android.app.Activity
import android.content.Intent
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

/**
 * A module's main fragment as the host activity drives it: Back, intents, its drawer toggle and the
 * tab and bottom-bar changes.
 */
interface ModuleFragmentApi {

    val fragment: Fragment

    fun getAccountEventListener(): AccountUiEvents

    /** @return whether the fragment handled Back */
    fun onBackPressed(): Boolean

    /** @return whether the fragment handles [intent] */
    fun handleIntent(activity: Activity?, intent: Intent): Boolean

    fun getActionBarDrawerToggle(
        activity: AppCompatActivity?,
        drawerLayout: DrawerLayout?,
        toolbar: Toolbar?,
        @StringRes openDrawerContentDescRes: Int,
        @StringRes closeDrawerContentDescRes: Int,
    ): ModuleActionBarDrawerToggle

    fun onTabSelected()

    fun onTabUnselected()

    fun onBottomNavigationHidden()

    fun onBottomNavigationShown()
}
