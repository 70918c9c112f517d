package com.meltarix.portal.injection

import android.app.Application
import com.meltarix.portal.GradleModuleInitializer
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.tracking.ActivityLifecycleTracker
import okhttp3.OkHttpClient

/**
 * The app-wide object graph. [AppApplicationComponent] implements it.
 */
interface ApplicationComponent {

    val application: Application

    fun gradleModuleInitializer(): GradleModuleInitializer

    fun activityLifecycleTracker(): ActivityLifecycleTracker

    fun tracker(): Tracker

    fun okHttpClient(): OkHttpClient
}
