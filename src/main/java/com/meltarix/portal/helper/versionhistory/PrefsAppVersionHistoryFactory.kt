package com.meltarix.portal.helper.versionhistory

import android.content.Context

/**
 * Keeps, in the app's prefs, the versions of the app this device has run, oldest first: each call
 * adds the running version when it differs from the last one kept.
 */
class PrefsAppVersionHistoryFactory {

    fun appVersionHistoryInfo(context: Context): AppVersionHistoryInfo {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val versions = prefs.getString(KEY_HISTORY, "").orEmpty().split(SEPARATOR).filter { it.isNotEmpty() }
        val current = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        if (versions.lastOrNull() == current) {
            return AppVersionHistoryInfo(versions)
        }
        val history = versions + current
        prefs.edit().putString(KEY_HISTORY, history.joinToString(SEPARATOR)).apply()
        return AppVersionHistoryInfo(history)
    }

    private companion object {
        const val PREFS = "app_version_history"
        const val KEY_HISTORY = "history"
        const val SEPARATOR = ","
    }
}

/**
 * The versions of the app this device has run, oldest first.
 */
class AppVersionHistoryInfo(private val versions: List<String>) {

    fun versionHistory(): String = versions.joinToString(" > ")
}
