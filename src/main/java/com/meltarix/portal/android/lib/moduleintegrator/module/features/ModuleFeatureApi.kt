package com.meltarix.portal.android.lib.moduleintegrator.module.features

/**
 * The entry point of a module feature.
 */
interface ModuleFeatureApi
