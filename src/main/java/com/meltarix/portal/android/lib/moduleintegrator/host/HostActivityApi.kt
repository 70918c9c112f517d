package com.meltarix.portal.android.lib.moduleintegrator.host

import androidx.fragment.app.Fragment

/**
 * The host activity as a module's fragments see it: the fragment shown as the main screen and the
 * navigation drawer beside it.
 */
interface HostActivityApi {

    /** The fragment the main container shows; null while it shows none. */
    val currentMainFragment: Fragment?

    val isDrawerOpened: Boolean

    /** Lets the user open the drawer, or keeps it closed. */
    fun enableDrawer(enable: Boolean)

    fun closeDrawer()
}
