package com.meltarix.portal.core

/**
 * The app's side of the security verification module, handed to
 * [com.meltarix.portal.android.securityverification.SecurityVerificationModule.init].
 */
class SecurityVerificationModuleAdapterImpl
