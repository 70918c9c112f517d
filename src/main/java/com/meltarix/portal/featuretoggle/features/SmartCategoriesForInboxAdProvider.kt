package com.meltarix.portal.featuretoggle.features

import android.content.Context
import com.meltarix.portal.debug.AppSettingsModule
import de.web.mobile.android.mail.R

/**
 * The smart categories whose lists show inbox ads: those set in the debug settings, else the
 * configured ones.
 */
class SmartCategoriesForInboxAdProvider(private val context: Context) {

    fun getSmartCategoriesAllowedToDisplayAds(): Collection<String> {
        val key = AppSettingsModule.PREF_DEBUG_INBOX_ADS_SMART_CATEGORIES
        val debug = context.getSharedPreferences(key, Context.MODE_PRIVATE).getStringSet(key, null)?.filter { it.isNotBlank() }
        return debug?.takeIf { it.isNotEmpty() } ?: context.resources.getStringArray(R.array.inbox_ad_smart_categories).toList()
    }
}
