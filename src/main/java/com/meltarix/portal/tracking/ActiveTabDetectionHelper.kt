package com.meltarix.portal.tracking

import android.app.Activity
import com.meltarix.portal.ui.HostActivity

/**
 * Tells which tab of the app an activity shows, as the label of the tracked UI variant.
 */
object ActiveTabDetectionHelper {

    private const val MAIL_TAB = "mail"

    /**
     * [HostActivity] has only the mail tab so far; any other activity shows no tab, so its label
     * is empty.
     */
    fun getActiveTabLabel(activity: Activity): String =
        if (activity is HostActivity) MAIL_TAB else ""
}
