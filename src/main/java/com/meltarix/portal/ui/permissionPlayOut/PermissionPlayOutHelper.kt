/*
 * Decides when the PPP layer may be shown for an account and gathers what is needed to show and
 * measure it. Per-account timestamps in a private preferences file record the last check and the
 * last show. canInitPpp compares their age against configured intervals and also requires a
 * landing URL, the feature toggle and no suppress flag. getPPPSettings combines an access token,
 * URL, portal and consent data into one PPPSettings. trackTimings ends five named timers, which
 * must have been started on the same TimeTracker under the companion's keys, and reports them as
 * app-monitoring events and as one tracker string.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.appmon.events.SingleDurationEvent
import com.meltarix.portal.android.lib.rest.HeaderProvider
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.consents.ConsentStatusProvider
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.manager.MobsiManager
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock
import com.meltarix.portal.manager.PermissionPlayOutMode
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.util.TimeProvider
import com.meltarix.portal.util.TimeTracker
import timber.log.Timber
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The context is not stored; it is only used to open the preferences file and to build the
 * HeaderProvider.
 */
class PermissionPlayOutHelper(
    context: Context,
    private val featureManager: FeatureManager,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val permissionPlayOutConfigBlock: PermissionPlayOutConfigBlock,
    private val tracker: Tracker,
    private val mailAppMonProxy: MailAppMonProxy,
    private val timeProvider: TimeProvider,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
    private val timeTracker: TimeTracker,
    private val trackFreeHelper: PermissionPlayoutTrackFreeHelper,
    private val consentStatusProvider: ConsentStatusProvider,
    private val trackingModuleAdapter: TrackingModulePlugin,
) {
    /**
     * Opened on first use. Per-account keys are the UUID followed by a suffix, so "abc" plus
     * PREFS_LAST_CHECKED gives "abcpref.last_checked". SUPPRESS_PPP is a single key shared by all
     * accounts.
     */
    private val pref: SharedPreferences by lazy {
        context.getSharedPreferences(PERMISSION_PLAY_OUT_PREFS, Context.MODE_PRIVATE)
    }

    private val headerProvider = HeaderProvider(context)

    /**
     * apply() writes to disk in the background, but later reads through the same preferences
     * object already see the new value.
     */
    fun setChecked(accountUUID: String) {
        with(pref.edit()) {
            putLong(accountUUID + PREFS_LAST_CHECKED, timeProvider.getCurrentTimeMillis())
            apply()
        }
    }

    /**
     * Restarts the showInterval countdown that canInitPpp checks.
     */
    fun setShown(accountUUID: String) {
        with(pref.edit()) {
            putLong(accountUUID + PREFS_LAST_SHOWN, timeProvider.getCurrentTimeMillis())
            apply()
        }
    }

    /**
     * Missing timestamps read as 0, so an account that was never checked has an elapsed time equal
     * to the current epoch millis and is nearly always due. The debug bypass is ORed in last, so
     * it returns true even with an empty URL or the feature switched off. Any exception thrown
     * inside the try, including from the URL lookup, yields false.
     */
    fun canInitPpp(accountUUID: String): Boolean {
        Timber.v("canCheck PPP for account %s", accountUUID)

        return try {
            val lastChecked = pref.getLong(
                accountUUID + PREFS_LAST_CHECKED,
                0
            )
            val lastShown = pref.getLong(
                accountUUID + PREFS_LAST_SHOWN,
                0
            )

            Timber.v("Last checked: %tc, last shown: %tc", Date(lastChecked), Date(lastShown))

            // Example: with checkInterval 86_400_000 and a check 3 hours ago, the elapsed time is
            // 10_800_000, so checkDue is false and the whole shouldShow is false.
            val checkDue = elapsedTimeSince(lastChecked) >= permissionPlayOutConfigBlock.checkInterval
            val showDue = elapsedTimeSince(lastShown) >= permissionPlayOutConfigBlock.showInterval

            val shouldShow = getUrl(accountUUID).isNotEmpty()
                    && featureManager.isFeatureEnabled(FeatureEnum.PERMISSION_PLAY_OUT) && checkDue && showDue &&
                    !isPPPSuppressed()
            val debugTimeoutBypassActive = permissionPlayOutConfigBlock.isDebugTimeoutBypassActive()

            Timber.v("Should show = $shouldShow || debugTimeoutBypassActive = $debugTimeoutBypassActive")
            shouldShow || debugTimeoutBypassActive
        } catch (e: Exception) {
            Timber.w(e, "Error while checking if PPP can init")
            return false
        }

    }

    /**
     * Applies the same URL, feature and suppress gates as canInitPpp, but without the interval
     * checks or the try, so exceptions reach the caller.
     */
    fun canInitLeadgenPpp(url: String): Boolean {
        return url.isNotEmpty() && featureManager.isFeatureEnabled(FeatureEnum.PERMISSION_PLAY_OUT)
                && !isPPPSuppressed()
    }

    /**
     * Returns 0 when setChecked has never run for this account.
     */
    fun getLastChecked(accountUUID: String): Long {
        return pref.getLong(
            accountUUID + PREFS_LAST_CHECKED,
            0
        )
    }

    private fun isPPPSuppressed(): Boolean {
        return pref.getBoolean(
            SUPPRESS_PPP,
            false
        )
    }

    @JvmOverloads
    fun getPPPSettings(
        account: Account,
        forcedPermissionLayer: String = "",
        userAgentId: String,
        funnelId: String? = null,
    ): PPPSettings {
        val mailCommunicator = mailCommunicatorProvider.getMailCommunicator(account.uuid)

        // The configured expiry threshold is passed to the token call. getMaxPPPValidityTime
        // derives 90% of the same value.
        val pppAccessToken =
            mailCommunicator.getPPPAccessToken(permissionPlayOutConfigBlock.tokenExpiryThreshold)

        val xuiApp = headerProvider.xuiAppHeader
        val accountUuid = account.uuid

        val url = getUrl(accountUuid)
        val portal = getPortal(account, MobsiManager(account))

        val consentParameters = buildConsentParameters(account, userAgentId, funnelId)

        return PPPSettings(
            url = url,
            portal = portal,
            touchpoint = PPP_SETTINGS_CATEGORY,
            section = PPP_SETTINGS_SECTION,
            xuiApp = xuiApp,
            accessToken = pppAccessToken,
            consentParameters = consentParameters,
            touchPointName = PPP_SETTINGS_TOUCHPOINT_NAME,
            provider = xuiApp,
            forcePermissionLayer = forcedPermissionLayer
        )
    }

    /**
     * A null account email becomes "". The TC string is looked up by account.id, while the URL is
     * looked up by uuid.
     */
    private fun buildConsentParameters(
        account: Account,
        userAgentId: String,
        funnelId: String? = null,
    ): ConsentParameters {
        val mobsiManager = MobsiManager(account)

        return ConsentParameters(
            email = account.email ?: "",
            mobileAppPurchase = trackFreeHelper.isTrackFreeUpsellAvailable(account),
            mobileAppPurchaseUrl = trackFreeHelper.getMobilePurchaseUrl(),
            euconsent = consentStatusProvider.getTcString(account.id),
            uaId = userAgentId,
            funnelId = funnelId,
            appEnvironment = "androidapp",
            nativeAppName = "androidall-in-one-app",
            nativeAppVersion = trackingModuleAdapter.appInfo.versionNameAndCalculatedVersionCode,
            applicationArea = PPP_SETTINGS_CATEGORY,
            brand = trackingModuleAdapter.appInfo.appBrandString,
            abrand = getAccountBrand(account),
            addressCountry = mobsiManager.addressCountryIso
        )
    }

    fun getPPPMode(): PermissionPlayOutMode {
        return permissionPlayOutConfigBlock.mode
    }

    /**
     * shouldReturnOverriddenForcedLayer returns a constant false, so only the else branch runs.
     * requestPAC is called before getNextShowLayer. Every failure path returns "".
     */
    fun getForcedLayer(account: Account): String {
        Timber.v("getForcedLayer")
        return if (shouldReturnOverriddenForcedLayer()) {
            val overriddenForcedLayer = permissionPlayOutConfigBlock.overriddenForcedLayer
            Timber.d("getForcedLayer with overridden layer $overriddenForcedLayer")

            Thread.sleep(2000)
            overriddenForcedLayer
        } else {
            val mailCommunicator = mailCommunicatorProvider.getMailCommunicator(account.uuid)
            // The mail communicator is fetched outside the try, so an exception from that lookup
            // is not caught here.
            try {
                mailCommunicator.requestPAC()
                val response = mailCommunicator.getNextShowLayer()
                // A success code with a null body, or a body without nextShowLayer, still ends in
                // "".
                if (response.isSuccessful && response.body() != null) {
                    Timber.d("getForcedLayer: %s", response.body())
                    response.body()?.nextShowLayer ?: ""
                } else {
                    Timber.w("Error getting next forced PPP layer %s", response.code())
                    ""
                }
            } catch (e: Exception) {
                Timber.e(e, "Error getting next forced PPP layer")
                ""
            }
        }
    }

    /**
     * replace changes every placeholder, e.g. ".../<mobileOs>/x" becomes ".../android/x". A null
     * landing URI gives "", which both init checks treat as do-not-show.
     */
    private fun getUrl(accountUUID: String): String {
        return mailCommunicatorProvider.getMailCommunicator(accountUUID)
            .getPPPLandingUri()?.replace(
                PPP_URL_PLACE_HOLDER,
                PPP_URL_VALUE
            ) ?: ""
    }

    /**
     * Country codes are lowercased with Locale.ROOT, so "AT" and "at" match the same branch. Brand
     * 0 and 5 share one mapping. Brands that are not listed, such as 4, give "".
     */
    fun getPortal(account: Account, mobsiManager: MobsiManager): String {
        val addressCountryIso = mobsiManager.addressCountryIso
        return when (account.brand) {
            0, 5 -> when (addressCountryIso.lowercase(Locale.ROOT)) {
                "at" -> "gmxat"
                "ch" -> "gmxch"
                else -> "gmx"
            }
            1 -> "webde"
            2 -> "mailcom"
            3 -> "1und1"
            6 -> when (addressCountryIso.lowercase(Locale.ROOT)) {
                "es" -> "gmxes"
                "fr" -> "gmxfr"
                "gb" -> "gmxcouk"
                else -> "gmxcom"
            }
            else -> ""
        }
    }

    /**
     * The when has no else, so Usecase must be a sealed type covered by these two cases. Either
     * delay is capped at one minute, e.g. 90_000 becomes 60_000; smaller values, including
     * negatives, pass through unchanged.
     */
    fun getCloseActionTimer(usecase: Usecase): Long {
        return when (usecase) {
            is Usecase.Appstart -> permissionPlayOutConfigBlock.closeActionTimer
            is Usecase.LeadgenAd -> usecase.closeButtonDelay
        }.coerceAtMost(CLOSE_BUTTON_SHOW_TIMER_THRESHOLD)
    }

    /**
     * Example: a threshold of 600_000 gives 540_000. Fractions are truncated by toLong().
     */
    fun getMaxPPPValidityTime(): Long {
        return (permissionPlayOutConfigBlock.tokenExpiryThreshold * 0.9).toLong()
    }

    /**
     * Every timer is ended before anything is sent, so all five values are read at the same
     * moment.
     */
    fun trackTimings(
        trackerSection: TrackerSection,
        pppSettings: PPPSettings,
        accountId: Long,
        layerName: String? = null,
    ) {
        val durationsinceinit = timeTracker.trackEnd(TIME_TRACKING_SINCE_INIT)
        val durationsinceaccesstoken = timeTracker.trackEnd(TIME_TRACKING_SINCE_ACCESS_TOKEN)
        val durationsinceready = timeTracker.trackEnd(TIME_TRACKING_SINCE_READY)
        val durationsincecreate = timeTracker.trackEnd(TIME_TRACKING_SINCE_ON_CREATE)
        val durationsinceresume = timeTracker.trackEnd(TIME_TRACKING_SINCE_ON_RESUME)

        // A null network type is reported as "unknown". Otherwise the name is lowercased with the
        // device's default locale.
        val networkTypeName = connectivityManagerWrapper.getActiveNetworkTypeName()
            ?.lowercase(
                Locale.getDefault()
            ) ?: "unknown"

        mailAppMonProxy.sendEvent(
            SingleDurationEvent(
                "ppp_duration_from_init_to_open",
                durationsinceinit
            )
        )
        mailAppMonProxy.sendEvent(
            SingleDurationEvent(
                "ppp_duration_from_at_to_open",
                durationsinceaccesstoken
            )
        )
        mailAppMonProxy.sendEvent(
            SingleDurationEvent(
                "ppp_duration_from_ready_to_open",
                durationsinceready
            )
        )
        mailAppMonProxy.sendEvent(
            SingleDurationEvent(
                "ppp_duration_from_activity_create_to_open",
                durationsincecreate
            )
        )
        mailAppMonProxy.sendEvent(
            SingleDurationEvent(
                "ppp_duration_from_activity_resume_to_open",
                durationsinceresume
            )
        )

        // Builds key=value pairs joined with "&". Values are inserted as they are, with no
        // encoding. pppMode and forcePermissionLayer come from the settings passed in.
        val trackingString = ("durationsinceaccesstoken=$durationsinceaccesstoken" +
                "&durationsincecreate=$durationsincecreate" +
                "&durationsinceresume=$durationsinceresume" +
                "&durationsinceinit=$durationsinceinit" +
                "&durationsinceready=$durationsinceready" +
                "&connectiontype=$networkTypeName" +
                "&permmode=${pppSettings.pppMode}" +
                "&permtype=${pppSettings.forcePermissionLayer}" +
                getActivityLabelToAdd(layerName))

        tracker.callTracker(accountId, trackerSection, trackingString)
    }

    /**
     * If the clock moves backwards, the result is negative, so neither interval counts as due.
     */
    private fun elapsedTimeSince(since: Long): Long {
        return timeProvider.getCurrentTimeMillis() - since
    }

    /**
     * The configured value is capped at 5000 ms, and lower values are kept.
     */
    fun getMaxTimeForAccessTokenCreation(): Long {
        return permissionPlayOutConfigBlock.maxTimeForAccessTokenCreation.coerceAtMost(5000)
    }

    /**
     * The configured value is capped at 10000 ms.
     */
    fun getMaxTimeForPPPShowCallback(): Long {
        return permissionPlayOutConfigBlock.maxTimeForPPPShowCallback.coerceAtMost(10000)
    }

    fun isBackButtonAllowed(): Boolean {
        return permissionPlayOutConfigBlock.isBackButtonAllowed()
    }

    private fun shouldReturnOverriddenForcedLayer(): Boolean {
        // Debug switch: when true, the overridden layer from the config is returned
        return false
    }

    /**
     * The TIME_TRACKING keys are public so that the code starting each timer uses the same names
     * that trackTimings ends.
     */
    companion object {
        const val TIME_TRACKING_SINCE_INIT = "durationsinceinit"
        const val TIME_TRACKING_SINCE_ACCESS_TOKEN = "durationsinceaccesstoken"
        const val TIME_TRACKING_SINCE_ON_CREATE = "HostActivity.onCreate"
        const val TIME_TRACKING_SINCE_ON_RESUME = "HostActivity.onResume"
        const val TIME_TRACKING_SINCE_READY = "durationsinceready"
        const val TIME_TRACKING_TRACO_CALL_TIME = "durationsincetracocall"
        private const val PREFS_LAST_CHECKED = "pref.last_checked"
        private const val PREFS_LAST_SHOWN = "pref.last_shown"
        const val SUPPRESS_PPP = "pref.suppress_ppp"
        private const val PPP_URL_PLACE_HOLDER = "<mobileOs>"
        private const val PPP_URL_VALUE = "android"
        private const val PPP_SETTINGS_CATEGORY = "mail"
        private const val PPP_SETTINGS_SECTION = "app_and/permission"
        private const val PPP_SETTINGS_TOUCHPOINT_NAME = "android_mail"
        /**
         * Equals 60_000 ms and is the upper bound in getCloseActionTimer.
         */
        private val CLOSE_BUTTON_SHOW_TIMER_THRESHOLD = TimeUnit.MINUTES.toMillis(1)
        private const val PERMISSION_PLAY_OUT_PREFS = "permission_play_out_pref"
    }
}
