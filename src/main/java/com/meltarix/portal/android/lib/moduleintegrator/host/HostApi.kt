package com.meltarix.portal.android.lib.moduleintegrator.host

/**
 * What the host app hands a module when it starts it ([com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi.onCreate]).
 */
interface HostApi
