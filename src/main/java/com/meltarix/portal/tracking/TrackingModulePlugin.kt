package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.AppInfo
import com.meltarix.portal.mail.BuildConfig

/**
 * The app's side of the tracking module, handed to
 * [com.meltarix.portal.android.mail.tracking.TrackingModule.init].
 */
class TrackingModulePlugin {

    val appInfo: AppInfo = AppInfo(
        versionNameAndCalculatedVersionCode = BuildConfig.VERSION_NAME + "." + BuildConfig.VERSION_CODE,
        appBrandString = BuildConfig.FLAVOR,
    )
}
