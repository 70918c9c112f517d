package com.meltarix.portal.featuretoggle

/**
 * Tells which features are enabled.
 */
class FeatureManager {

    fun isFeatureEnabled(feature: FeatureEnum): Boolean = feature.enabledByDefault
}
