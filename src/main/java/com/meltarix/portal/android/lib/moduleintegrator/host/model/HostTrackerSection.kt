package com.meltarix.portal.android.lib.moduleintegrator.host.model

/**
 * A tracking section as the host app's modules pass it around.
 */
interface HostTrackerSection
