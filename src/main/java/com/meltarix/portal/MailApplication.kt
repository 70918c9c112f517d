package com.meltarix.portal

import android.app.Application
import com.meltarix.portal.injection.AppApplicationComponent
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.injection.AppOnlineStorageComponent
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider as OnlineStorageComponentProvider

/**
 * The app: creates the application component, starts the feature modules and tracks the activity
 * lifecycle.
 */
class MailApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val component = AppApplicationComponent(this)
        ComponentProvider.setApplicationComponent(component)
        OnlineStorageComponentProvider.setApplicationComponent(
            AppOnlineStorageComponent(this, component.tracker(), component.okHttpClient())
        )
        component.gradleModuleInitializer().initialize()
        registerActivityLifecycleCallbacks(component.activityLifecycleTracker())
    }
}
