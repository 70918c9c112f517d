/*
 * Collects the app's own package details for the "app" crash-report context, reading them from the
 * package manager again on each call.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * The app's identifier, name, version and build.
 */
class ApplicationInformationProvider(private val context: Context) {

    fun information(): Map<String, Any?> {
        // Flags 0 asks for no extra package data, since only versionName and the version code are
        // read.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // PackageInfoCompat reads the long version code on every API level, so "app_build" is a
        // Long.
        return mapOf(
            "app_identifier" to context.packageName,
            "app_name" to context.applicationInfo.loadLabel(context.packageManager).toString(),
            "app_version" to packageInfo.versionName,
            "app_build" to PackageInfoCompat.getLongVersionCode(packageInfo),
        )
    }
}
