package com.meltarix.portal.injection

import android.app.Application
import com.meltarix.portal.GradleModuleInitializer
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.debug.AppSettingsModule
import com.meltarix.portal.manager.PayMailManager
import com.meltarix.portal.modules.ModuleHost
import com.meltarix.portal.news.NewsModule
import com.meltarix.portal.tracking.ActivityLifecycleTracker
import okhttp3.OkHttpClient

/**
 * The app-wide object graph. [AppApplicationComponent] implements it.
 */
interface ApplicationComponent {

    val application: Application

    val preferences: Preferences

    val payMailManager: PayMailManager

    fun gradleModuleInitializer(): GradleModuleInitializer

    fun activityLifecycleTracker(): ActivityLifecycleTracker

    fun tracker(): Tracker

    fun okHttpClient(): OkHttpClient

    /** A new app-settings panel for the debug drawer. */
    fun appSettingsModule(): AppSettingsModule

    /** The plugged-in modules (News), started by the app. */
    fun moduleHost(): ModuleHost

    fun inject(newsModule: NewsModule)
}
