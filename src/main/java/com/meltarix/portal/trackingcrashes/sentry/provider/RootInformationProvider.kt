package com.meltarix.portal.trackingcrashes.sentry.provider

import android.os.Build
import java.io.File

/**
 * Whether the device looks rooted: a build signed with test keys, or an su binary in one of the
 * usual places.
 */
class RootInformationProvider {

    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }

    private companion object {
        val SU_PATHS = listOf(
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/data/local/su",
        )
    }
}
