package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * Marks a module's fragment that fills the host's navigation drawer.
 */
interface NavigationDrawerFragmentApi
