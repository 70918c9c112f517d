package com.meltarix.portal.cocosconfig

import android.content.Context
import kotlin.random.Random

/**
 * The device's Cocos bucket, a number in [0, 100) that places the device in the remote
 * configuration's roll-outs. It is drawn once and kept in the "CocosBucketPreferences" prefs, where
 * the debug settings can also set it.
 */
class CocosBucketProvider(context: Context) {

    private val prefs = context.getSharedPreferences("CocosBucketPreferences", Context.MODE_PRIVATE)

    val bucket: Float
        get() {
            val stored = prefs.getFloat(KEY_BUCKET, NO_BUCKET)
            if (stored != NO_BUCKET) {
                return stored
            }
            val drawn = Random.nextFloat() * 100f
            prefs.edit().putFloat(KEY_BUCKET, drawn).apply()
            return drawn
        }

    private companion object {
        const val KEY_BUCKET = "CocosBucket"
        const val NO_BUCKET = -1f
    }
}
