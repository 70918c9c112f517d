package com.meltarix.portal.gradlemoduleadapter

/**
 * The app's side of the authentication module, handed to
 * [com.meltarix.portal.authentication.AuthenticationModule.init].
 */
class AuthenticationModuleAdapterImpl
