/*
 * Scales dp by the display density and rounds: 10 dp at 2.75 is 28 px.
 */
package com.meltarix.portal.android.lib.util

import android.content.Context
import kotlin.math.roundToInt

object DeviceUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
