package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * A step a module adds to the host's login wizard.
 */
interface LoginWizardStep
