package com.meltarix.portal.manager

/**
 * The login wizard's block of the configuration.
 */
class LoginWizardConfigBlock
