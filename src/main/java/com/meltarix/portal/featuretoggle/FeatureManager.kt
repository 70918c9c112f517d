package com.meltarix.portal.featuretoggle

import android.content.Context

/**
 * Tells which features are enabled: as the configuration stored them in the "features" prefs
 * (key: the feature's name), else the feature's default.
 */
class FeatureManager(context: Context) {

    private val prefs = context.getSharedPreferences("features", Context.MODE_PRIVATE)

    fun isFeatureEnabled(feature: FeatureEnum): Boolean = prefs.getBoolean(feature.name, feature.enabledByDefault)
}
