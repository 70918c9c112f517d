/*
 * Adds the mail app's own tags and extras to what SentryCustomEventBuilderHelper already puts into
 * each Sentry event. Most values are computed once in init, when the helper is created. The
 * network type, account count, version history, WebView version and bucket therefore reflect the
 * moment the client was set up, not the moment of the crash. For each event, helpBuildingEvent
 * runs the base helper first, then sets release, environment and server name, copies the stored
 * tags, adds a per-event module tag from ModuleCrashDetector, and finally copies the stored
 * extras.
 */
package com.meltarix.portal.trackingcrashes.sentry

import android.content.Context
import android.telephony.TelephonyManager
import com.meltarix.portal.cocosconfig.CocosBucketProvider
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.helper.versionhistory.PrefsAppVersionHistoryFactory
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.trackingcrashes.sentry.provider.ApplicationInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.BatteryInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.DeviceInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.MemoryInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.RootInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.ScreenInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.StorageInformationProvider
import io.sentry.event.EventBuilder
import timber.log.Timber

class MailEventBuilderHelper(private val context: Context,
                             storageInformationProvider: StorageInformationProvider,
                             rootInformationProvider: RootInformationProvider,
                             applicationInformationProvider: ApplicationInformationProvider,
                             batteryInformationProvider: BatteryInformationProvider,
                             deviceInformationProvider: DeviceInformationProvider,
                             screenInformationProvider: ScreenInformationProvider,
                             memoryInformationProvider: MemoryInformationProvider,
                             private val connectivityManagerWrapper: ConnectivityManagerWrapper,
                             private val cocosBucketProvider: CocosBucketProvider) : SentryCustomEventBuilderHelper(context,
        storageInformationProvider,
        rootInformationProvider,
        applicationInformationProvider,
        batteryInformationProvider,
        deviceInformationProvider,
        screenInformationProvider,
        memoryInformationProvider,
        connectivityManagerWrapper) {

    /**
     * These maps are filled only in init and only read by helpBuildingEvent. Both are HashMaps, so
     * the order in which entries reach the event builder is not fixed.
     */
    private val tags: MutableMap<String, String> = HashMap()
    private val extras: MutableMap<String, String> = HashMap()

    /**
     * This block runs once, before any event is built. Values that change later, such as the
     * network or the number of accounts, keep their old value in every event. ComponentProvider
     * must already hold an application component when this helper is constructed, because
     * getNumberOfAccounts reads from it directly.
     */
    init {
        tags["app_brand"] = "webde"
        tags["onlinestorage_version"] = BuildConfig.ONLINESTORAGE_VERSION
        tags["apk_source"] = "store"
        tags["webview_version"] = getWebViewVersion()
        tags["network_type"] = getNetworkType()

        extras["build_type"] = "release"
        extras["number_of_accounts"] = getNumberOfAccounts()
        extras["version_history"] = getVersionHistory()
        // toString is applied to whatever type the provider's bucket has, so the extra is always
        // stored as text.
        extras["cocos_bucket"] = cocosBucketProvider.bucket.toString()
    }

    override fun helpBuildingEvent(eventBuilder: EventBuilder) {
        // The base helper runs first, so the release, environment, server name and tags below are
        // written after anything it set.
        super.helpBuildingEvent(eventBuilder)
        eventBuilder.withRelease(BuildConfig.VERSION_NAME)
        eventBuilder.withEnvironment("live")
        eventBuilder.withServerName("")

        for ((key, value) in tags) {
            eventBuilder.withTag(key, value)
        }
        // Unlike the stored tags, the module depends on the event's own exceptions, so it is
        // computed here for each event rather than once in init.
        eventBuilder.withTag("module", ModuleCrashDetector.getModuleNameForCrash(eventBuilder))
        for ((key, value) in extras) {
            eventBuilder.withExtra(key, value)
        }
    }

    /**
     * Counts the accounts held in the application component's preferences and returns the number
     * as text; for example, two accounts give "2".
     */
    private fun getNumberOfAccounts(): String {
        val applicationComponent = ComponentProvider.getApplicationComponent()
        return applicationComponent.preferences.accounts.size.toString()
    }

    private fun getVersionHistory(): String {
        return PrefsAppVersionHistoryFactory().appVersionHistoryInfo(context).versionHistory()
    }

    /**
     * A missing WebView package throws from getPackageInfo and is caught below; a null versionName
     * also yields "not available".
     */
    private fun getWebViewVersion(): String {
         return  try {
            context.packageManager.getPackageInfo("com.google.android.webview", 0)?.versionName ?:"not available"
        } catch (e: Exception) {
            Timber.e(e, "Cannot get version of Android System WebView")
            "not available"
        }
    }

    /**
     * The order of checks matters. Having no connection wins over everything, and Wi‑Fi is checked
     * before mobile, so only a mobile-only connection gets a generation label. A connection that
     * is neither Wi‑Fi nor mobile gives "unknown".
     */
    private fun getNetworkType(): String {
        return when {
            !connectivityManagerWrapper.isConnectedToInternet() -> "no_connection"
            connectivityManagerWrapper.hasWifi() -> "WIFI"
            else -> if (connectivityManagerWrapper.hasMobileInternet()) {
                decodeMobileNetworkType(connectivityManagerWrapper.getActiveNetworkType())
            } else {
                "unknown"
            }
        }
    }

    /**
     * Maps TelephonyManager network type codes to generation labels. For example,
     * NETWORK_TYPE_EDGE gives "2G", NETWORK_TYPE_HSPAP gives "3G" and NETWORK_TYPE_LTE gives "4G".
     * Any code not listed in these checks gives "unknown".
     */
    private fun decodeMobileNetworkType(networkType: Int): String {
        return if (is2gNetwork(networkType)) {
            "2G"
        } else if (is3gNetwork(networkType)) {
            "3G"
        } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            "4G"
        } else {
            "unknown"
        }
    }

    /**
     * Here, 3G means UMTS plus the HSPA family listed in isHsdpa.
     */
    private fun is3gNetwork(networkType: Int): Boolean {
        return networkType == TelephonyManager.NETWORK_TYPE_UMTS || isHsdpa(networkType)
    }

    /**
     * CDMA is grouped with GPRS and EDGE as 2G.
     */
    private fun is2gNetwork(networkType: Int): Boolean {
        return networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_CDMA
    }

    private fun isHsdpa(networkType: Int): Boolean {
        return networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSPAP || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
    }
}
