package com.meltarix.portal.android.lib.rest

import android.content.Context

/**
 * Values of the app's own request headers.
 */
class HeaderProvider(context: Context) {

    /** The X-UI-App header: the app's package and version, e.g. "de.web.mobile.android.mail/7.29". */
    val xuiAppHeader: String = context.packageName + "/" +
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
