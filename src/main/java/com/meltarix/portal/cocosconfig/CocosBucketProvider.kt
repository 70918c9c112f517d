package com.meltarix.portal.cocosconfig

import android.content.Context

/**
 * The device's Cocos bucket, which places the device in the remote configuration's roll-outs, as
 * kept in the "CocosBucketPreferences" prefs (where the debug settings can set it); -1 while none
 * is kept.
 */
class CocosBucketProvider(context: Context) {

    private val prefs = context.getSharedPreferences("CocosBucketPreferences", Context.MODE_PRIVATE)

    val bucket: Float
        get() = prefs.getFloat("CocosBucket", -1f)
}
