package com.meltarix.portal.android.securityverification.ui

/** What the security-verification screen shows. */
interface SecurityVerificationState
