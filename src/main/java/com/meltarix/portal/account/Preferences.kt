package com.meltarix.portal.account

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences and the mail accounts kept in them.
 */
class Preferences(private val context: Context) {

    /** The app-wide default preferences, where the debug flags live. */
    fun getPreferences(): SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
}
