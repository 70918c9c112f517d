package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * Resolves the intents a module handles.
 */
interface IntentResolver
