package com.meltarix.portal.featuretoggle

import android.content.Context
import com.meltarix.portal.account.Account

/**
 * Tells which features are enabled: as the configuration stored them in the "features" prefs
 * (key: the feature's name), else the feature's default. A feature can also be switched off for a
 * single account (key: the account's uuid, a dot, the feature's name).
 */
class FeatureManager(context: Context) {

    private val prefs = context.getSharedPreferences("features", Context.MODE_PRIVATE)

    fun isFeatureEnabled(feature: FeatureEnum): Boolean = prefs.getBoolean(feature.name, feature.enabledByDefault)

    fun isFeatureActivatedForAccount(account: Account, feature: FeatureEnum): Boolean =
        isFeatureEnabled(feature) && prefs.getBoolean(account.uuid + "." + feature.name, true)
}
