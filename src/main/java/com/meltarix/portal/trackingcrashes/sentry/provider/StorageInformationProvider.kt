/*
 * Supplies storage figures for the "device" crash-report context, each computed by bytes() from
 * StatFs on one directory. Internal storage is the data directory. External storage is read only
 * while its state is mounted. A failure for one directory yields null for that figure alone, not
 * for the whole map.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider

import android.os.Environment
import android.os.StatFs
import timber.log.Timber
import java.io.File

/**
 * Size and free space of the internal and, when mounted, the external storage, in bytes.
 */
class StorageInformationProvider {

    fun information(): Map<String, Any?> {
        // Any state other than mounted leaves external null, so both external figures become null.
        val external = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Environment.getExternalStorageDirectory()
        } else {
            null
        }
        return mapOf(
            "storage_size" to bytes(Environment.getDataDirectory(), total = true),
            "free_storage" to bytes(Environment.getDataDirectory(), total = false),
            "external_storage_size" to external?.let { bytes(it, total = true) },
            "external_free_storage" to external?.let { bytes(it, total = false) },
        )
    }

    /**
     * The result is the block count (all blocks, or those available to apps) times the block size.
     * For example, 1000 blocks of 4096 bytes give 4,096,000.
     */
    private fun bytes(dir: File, total: Boolean): Long? =
        try {
            val stat = StatFs(dir.path)
            (if (total) stat.blockCountLong else stat.availableBlocksLong) * stat.blockSizeLong
        } catch (e: Exception) {
            // The null returned here is dropped from the event, so an unreadable directory does
            // not fail the whole report.
            Timber.w(e, "No storage figures for %s", dir)
            null
        }
}
