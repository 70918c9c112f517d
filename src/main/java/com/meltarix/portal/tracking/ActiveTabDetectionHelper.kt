package com.meltarix.portal.tracking

import android.app.Activity
import com.meltarix.portal.news.NewsFragment
import com.meltarix.portal.ui.HostActivity

/**
 * Tells which tab of the app an activity shows, as the label of the tracked UI variant.
 */
object ActiveTabDetectionHelper {

    private const val MAIL_TAB = "mail"
    private const val NEWS_TAB = "news"

    /**
     * [HostActivity] shows the news tab or the mail tab; any other activity shows no tab, so its
     * label is empty.
     */
    fun getActiveTabLabel(activity: Activity): String = when {
        activity !is HostActivity -> ""
        activity.currentMainFragment is NewsFragment -> NEWS_TAB
        else -> MAIL_TAB
    }
}
