/*
 * Builds the Sentry client through the Android factory, then replaces Sentry's own Android event
 * helper with MailEventBuilderHelper, so events built by this client are filled in by that helper
 * instead. The providers are created once, when the factory is constructed, and those same
 * instances are passed to each helper that createSentryClient creates. The base client must exist
 * before its helper list can be edited, which is why super.createSentryClient runs first.
 */
package com.meltarix.portal.trackingcrashes.sentry

import android.content.Context
import com.meltarix.portal.cocosconfig.CocosBucketProvider
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.trackingcrashes.sentry.provider.ApplicationInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.BatteryInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.DeviceInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.MemoryInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.RootInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.ScreenInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.StorageInformationProvider
import io.sentry.SentryClient
import io.sentry.android.AndroidSentryClientFactory
import io.sentry.android.event.helper.AndroidEventBuilderHelper
import io.sentry.dsn.Dsn

class CustomSentryClientFactory(private val context: Context) : AndroidSentryClientFactory(context) {

    /**
     * These providers are fields rather than locals, so calling createSentryClient more than once
     * shares them between helpers instead of rebuilding them.
     */
    private val storageInformationProvider : StorageInformationProvider = StorageInformationProvider()
    private val rootInformationProvider : RootInformationProvider = RootInformationProvider()
    private val applicationInformationProvider : ApplicationInformationProvider = ApplicationInformationProvider(context)
    private val batteryInformationProvider : BatteryInformationProvider = BatteryInformationProvider(context)
    private val deviceInformationProvider : DeviceInformationProvider = DeviceInformationProvider(context)
    private val screenInformationProvider : ScreenInformationProvider = ScreenInformationProvider(context)
    private val memoryInformationProvider : MemoryInformationProvider = MemoryInformationProvider(context)
    private val connectivityManagerWrapper : ConnectivityManagerWrapper = ConnectivityManagerWrapper(context)
    private val cocosBucketProvider : CocosBucketProvider = CocosBucketProvider(context)

    override fun createSentryClient(dsn: Dsn): SentryClient {
        val sentryClient = super.createSentryClient(dsn)

        // The loop runs over a copy of the helper collection, so removing from the client's own
        // collection does not change the collection being iterated.
        val builderHelpers = ArrayList(sentryClient.builderHelpers)
        for (builderHelper in builderHelpers) {
            // Only Sentry's own Android helper is removed; helpers of any other type stay
            // registered alongside the one added below.
            if (builderHelper is AndroidEventBuilderHelper) {
                sentryClient.removeBuilderHelper(builderHelper)
            }
        }

        // The application context is passed instead of the factory's context, so the long-lived
        // helper never holds a shorter-lived context such as an Activity.
        val applicationContext = context.applicationContext
        sentryClient.addBuilderHelper(MailEventBuilderHelper(applicationContext,
                storageInformationProvider,
                rootInformationProvider,
                applicationInformationProvider,
                batteryInformationProvider,
                deviceInformationProvider,
                screenInformationProvider,
                memoryInformationProvider,
                connectivityManagerWrapper,
                cocosBucketProvider))
        return sentryClient
    }
}
