package com.meltarix.portal

import android.app.Application
import androidx.work.Configuration
import com.meltarix.portal.injection.AppApplicationComponent
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.injection.AppOnlineStorageComponent
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider as OnlineStorageComponentProvider
import com.meltarix.portal.notifications.NotificationChannelManager
import com.meltarix.portal.trackingcrashes.sentry.CustomSentryClientFactory
import de.web.mobile.android.mail.R
import io.sentry.Sentry
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app: creates the application component, starts crash reporting and the feature modules and
 * tracks the activity lifecycle.
 */
class MailApplication : Application(), Configuration.Provider {

    private val started = AtomicBoolean(false)

    /** The Google advertising id; null here, as there are no Google Play services to ask. */
    val advertisingId: String? = null

    /** WorkManager starts on first use with this. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        val component = AppApplicationComponent(this)
        ComponentProvider.setApplicationComponent(component)
        // After the component: the client's event helper reads the accounts from it.
        Sentry.init(getString(R.string.sentry_dsn), CustomSentryClientFactory(this))
        OnlineStorageComponentProvider.setApplicationComponent(
            AppOnlineStorageComponent(this, component.tracker(), component.okHttpClient())
        )
        initAfterOnCreate()
    }

    /** Starts the feature modules and the lifecycle tracking once; later calls change nothing. */
    fun initAfterOnCreate() {
        if (!started.compareAndSet(false, true)) return
        val component = ComponentProvider.getApplicationComponent()
        NotificationChannelManager().let { it.initAllNotificationChannels(it.cleanWrongNotificationChannelsAndGroupsIfNecessary()) }
        component.gradleModuleInitializer().initialize()
        component.operationQueue().restore()
        component.moduleHost().onCreate()
        registerActivityLifecycleCallbacks(component.activityLifecycleTracker())
    }
}
