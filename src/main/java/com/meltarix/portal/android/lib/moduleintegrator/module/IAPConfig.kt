package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * A module's in-app purchase configuration.
 */
interface IAPConfig
