/*
 * A fun interface, so a lambda returning the settings intent can implement it.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module

import android.content.Context
import android.content.Intent

/**
 * Opens a module's settings.
 */
fun interface Settings {

    fun getSettingsIntent(context: Context): Intent
}
