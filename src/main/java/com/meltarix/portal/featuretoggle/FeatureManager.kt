package com.meltarix.portal.featuretoggle

/**
 * Tells which features are enabled.
 */
class FeatureManager
