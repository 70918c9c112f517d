package com.meltarix.portal.modules

import android.content.Context

/**
 * Settings of the modules' attention messages (badges), in the "attention_messages" prefs.
 */
class AttentionMessageSharedPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("attention_messages", Context.MODE_PRIVATE)

    /** Debug: the news module shows a new badge on every request. */
    fun getDebugNewsBadgeMode(): Boolean = prefs.getBoolean(KEY_DEBUG_NEWS_BADGE_MODE, false)

    companion object {
        const val KEY_DEBUG_NEWS_BADGE_MODE = "debug_news_badge_mode"
    }
}
