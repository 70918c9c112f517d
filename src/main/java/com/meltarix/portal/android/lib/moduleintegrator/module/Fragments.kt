package com.meltarix.portal.android.lib.moduleintegrator.module

import androidx.fragment.app.Fragment

/**
 * A module's screens: the one the host shows in its main container and the one for its navigation
 * drawer.
 */
interface Fragments {

    fun getMainFragment(): Fragment

    /** Null when the module has no drawer. */
    fun getNavigationDrawerFragment(): Fragment?
}
