package com.meltarix.portal

import android.app.Application
import com.meltarix.portal.injection.AppApplicationComponent
import com.meltarix.portal.injection.ComponentProvider

/**
 * The app: creates the application component, starts the feature modules and tracks the activity
 * lifecycle.
 */
class MailApplication : Application() {

    /** The Google advertising id; null here, as there are no Google Play services to ask. */
    val advertisingId: String? = null

    override fun onCreate() {
        super.onCreate()
        val component = AppApplicationComponent(this)
        ComponentProvider.setApplicationComponent(component)
        component.gradleModuleInitializer().initialize()
        component.moduleHost().onCreate()
        registerActivityLifecycleCallbacks(component.activityLifecycleTracker())
    }
}
