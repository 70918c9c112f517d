package com.meltarix.portal.android.mail.tracking

/**
 * The app as tracking names it: its version with the version code, and its brand.
 */
data class AppInfo(val versionNameAndCalculatedVersionCode: String, val appBrandString: String)
