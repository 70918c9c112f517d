package com.meltarix.portal.injection

import android.app.Application
import com.meltarix.portal.GradleModuleInitializer
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.tracking.ActivityLifecycleTracker
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutLogicViewModel
import com.meltarix.portal.util.TimeTracker
import okhttp3.OkHttpClient

/**
 * The app-wide object graph. [AppApplicationComponent] implements it.
 */
interface ApplicationComponent {

    val application: Application

    val preferences: Preferences

    fun gradleModuleInitializer(): GradleModuleInitializer

    fun activityLifecycleTracker(): ActivityLifecycleTracker

    fun tracker(): Tracker

    fun okHttpClient(): OkHttpClient

    fun timeTracker(): TimeTracker

    fun permissionPlayOutLogicViewModel(): PermissionPlayOutLogicViewModel

    fun inject(fragment: PermissionPlayOutDialogFragment)
}
