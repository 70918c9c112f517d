package com.meltarix.portal.android.lib.moduleintegrator.module.features

/**
 * A feature a module offers the host.
 */
interface ModuleFeature
