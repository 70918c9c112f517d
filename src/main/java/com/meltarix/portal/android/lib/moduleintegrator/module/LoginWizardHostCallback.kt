package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * The host's side of a module's login wizard steps.
 */
interface LoginWizardHostCallback
