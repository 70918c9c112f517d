/*
 * Adds device, OS and app details to Sentry events through EventBuilderHelper, Sentry's hook for
 * filling in an event while it is built. It marks the SDK integration and sets the user from the
 * Android id. It builds the "os" map here, merges the maps of the device-side providers into one
 * "device" map, and takes "app" from the application provider. Provider maps may hold null values,
 * and these are dropped before the contexts reach the builder, so a figure that cannot be read is
 * left out rather than sent empty.
 */
package com.meltarix.portal.trackingcrashes.sentry

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.trackingcrashes.sentry.provider.ApplicationInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.BatteryInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.DeviceInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.MemoryInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.RootInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.ScreenInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.StorageInformationProvider
import io.sentry.event.EventBuilder
import io.sentry.event.helper.EventBuilderHelper
import io.sentry.event.interfaces.UserInterface

/**
 * Adds what Sentry's own Android helper adds, taken from the information providers: the "os",
 * "device" and "app" contexts, and the device as the user (its Android id).
 */
open class SentryCustomEventBuilderHelper(
    private val context: Context,
    private val storageInformationProvider: StorageInformationProvider,
    private val rootInformationProvider: RootInformationProvider,
    private val applicationInformationProvider: ApplicationInformationProvider,
    private val batteryInformationProvider: BatteryInformationProvider,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val screenInformationProvider: ScreenInformationProvider,
    private val memoryInformationProvider: MemoryInformationProvider,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
) : EventBuilderHelper {

    override fun helpBuildingEvent(eventBuilder: EventBuilder) {
        eventBuilder.withSdkIntegration("android")
        // A null or blank Android id adds no user. Otherwise the id gets the "android:" prefix, so
        // the user reads as "android:" followed by the id.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotBlank() }?.let {
            // Only when no user was set: a user set by the app stays.
            eventBuilder.withSentryInterface(UserInterface("android:$it", null, null, null), false)
        }
        // "rooted" is a Boolean from the root check, while the other entries are strings from
        // Build and the system property.
        val os = mapOf(
            "name" to "Android",
            "version" to Build.VERSION.RELEASE,
            "build" to Build.DISPLAY,
            "kernel_version" to System.getProperty("os.version"),
            "rooted" to rootInformationProvider.isRooted(),
        )
        // The maps are merged with +, so a key found in two providers keeps the later provider's
        // value. The "online" pair is appended last.
        val device = deviceInformationProvider.information() + batteryInformationProvider.information() +
            screenInformationProvider.information() + memoryInformationProvider.information() +
            storageInformationProvider.information() + ("online" to connectivityManagerWrapper.isConnectedToInternet())
        // Null values are filtered out in each context first, so the !! after them cannot fail.
        // For example, "charging" to null from the battery provider is dropped instead of being
        // sent.
        eventBuilder.withContexts(
            mapOf("os" to os, "device" to device, "app" to applicationInformationProvider.information())
                .mapValues { (_, values) -> values.filterValues { it != null }.mapValues { it.value!! } }
        )
    }
}
