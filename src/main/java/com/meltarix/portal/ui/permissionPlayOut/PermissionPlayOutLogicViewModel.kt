/*
 * Decides whether to show a permission play-out dialog, either at app start or for a lead-gen ad,
 * and picks which account to check. It loads the dialog settings on a background dispatcher and
 * posts LiveData events for the UI. checkPermissionPlayOut is the entry point: it sets
 * currentAccountId, then checkPermissionPlayOutInternal tries the fake layer first and otherwise
 * follows the use case's path. The path is either forced layer or campaign, or lead-gen. Two flags
 * track state: checkInProgress covers a running check, and displayRequested covers a posted dialog
 * until displayPppRequestHandled clears it.
 */
package com.meltarix.portal.ui.permissionPlayOut

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.appmon.events.SingleDurationEvent
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.manager.PermissionPlayOutMode
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.util.TimeTracker
import com.meltarix.portal.util.viewmodel.Event

import java.io.IOException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

import timber.log.Timber

/**
 * backgroundDispatcher defaults to Dispatchers.IO and runs both the launched check and the
 * settings request in initializePPPBlocking.
 */
class PermissionPlayOutLogicViewModel(
    private val preferences: Preferences,
    private val tracker: Tracker,
    private val permissionPlayOutHelper: PermissionPlayOutHelper,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
    private val timeTracker: TimeTracker,
    private val appMonProxy: MailAppMonProxy,
    private val featureManager: FeatureManager,
    private val crashManager: CrashManager,
    private val fakePermissionPlayout: FakePermissionPlayout,
    private val backgroundDispatcher: CoroutineContext = Dispatchers.IO
) : ViewModel() {

    companion object {
        /**
         * Fallback id used when no eligible account exists or a lead-gen uuid has no account; the
         * check then stops at getAccount unless an account with this id exists.
         */
        private const val DEBUG_ACCOUNT_ID = -333L
    }

    /**
     * Written on the background coroutine before checkPermissionPlayOutInternal reads it, so it
     * holds the account of the latest check.
     */
    private var currentAccountId: Long = DEBUG_ACCOUNT_ID

    /**
     * Every post goes through showPPPdialog, which also sets displayRequested.
     */
    val showPPPDialogEvent = MutableLiveData<Event<PPPDialogInfoWrapper>>()
    /**
     * Posted only by initializePPPBlocking, so the campaign path shows the dialog without a
     * progress event.
     */
    val showProgressEvent = MutableLiveData<Event<Any>>()
    /**
     * Posted only from the failure branch of initializePPPBlocking.
     */
    val hideProgressEvent = MutableLiveData<Event<Any>>()
    /**
     * Posted only when the settings request exceeds the timeout.
     */
    val debugToastEvent = MutableLiveData<Event<String>>()

    /**
     * True from a successful compareAndSet until the launched coroutine finishes the check.
     */
    private val checkInProgress: AtomicBoolean = AtomicBoolean()

    // Set when a PPP dialog has been requested, cleared once the request is handled.
    private val displayRequested: AtomicBoolean = AtomicBoolean(false)

    /**
     * A call made while another check runs is dropped and only logged, not queued. The flag is
     * reset only after checkPermissionPlayOutInternal returns.
     */
    fun checkPermissionPlayOut(usecase: Usecase = Usecase.Appstart, userAgentId: String) {
        // Only one PPP check may run at a time.
        if (checkInProgress.compareAndSet(false, true)) {
            viewModelScope.launch(backgroundDispatcher) {
                if (usecase is Usecase.LeadgenAd) {
                    // A lead-gen use case names its account by uuid; every other use case picks
                    // the least recently checked eligible account.
                    currentAccountId = getAccountId(usecase)
                } else {
                    currentAccountId = getAccountIdOfNextAccountToCheck()
                }
                Timber.v("checkPermissionPlayOut for account $currentAccountId")
                // Measures time from the activity lifecycle marks to this point and reports both
                // as app-monitoring duration events.
                val appstartDuration = timeTracker.trackIntermediate("HostActivity.onCreate")
                val fragmentResumeDuration = timeTracker.trackIntermediate("HostActivity.onResume")
                appMonProxy.sendEvent(SingleDurationEvent("ppp_duration_from_activity_create_to_ppp_init", appstartDuration))
                appMonProxy.sendEvent(SingleDurationEvent("ppp_duration_from_activity_resume_to_ppp_init", fragmentResumeDuration))
                checkPermissionPlayOutInternal(usecase, userAgentId)
                checkInProgress.set(false)
            }
        } else {
            Timber.v("suppressed PPP layer triggered by $usecase because another PPP-check is already in progress")
        }
    }

    /**
     * Among accounts with the feature on, the fold keeps the one with the largest time since its
     * last check, and ties keep the earlier one. Example: now 2000, A last checked at 1000 and B
     * at 500. That gives A 1000 against B 1500, so B wins. An empty list yields DEBUG_ACCOUNT_ID.
     */
    private fun getAccountIdOfNextAccountToCheck(): Long {
        val accountsToCheck = preferences.accounts
            .filter {
                featureManager.isFeatureActivatedForAccount(it, FeatureEnum.PERMISSION_PLAY_OUT)
            }
        return accountsToCheck.fold(null) { acc: Account?, account: Account ->
            acc?.let {
                val timeSinceLastCheck = System.currentTimeMillis() - permissionPlayOutHelper.getLastChecked(account.uuid)
                if (System.currentTimeMillis() - permissionPlayOutHelper.getLastChecked(acc.uuid) >= timeSinceLastCheck) acc else account
            } ?: account
        }?.id ?: DEBUG_ACCOUNT_ID
    }

    private suspend fun checkPermissionPlayOutInternal(usecase: Usecase, userAgentId: String) {
        // An unknown account ends the check silently.
        val account = preferences.getAccount(currentAccountId) ?: return
        Timber.v("checkPermissionPlayOut.launch for account %s", account)
        // The fake layer receives the dialog callback and a lambda into the blocking path with its
        // own loading delay. When it reports shown, the real checks are skipped.
        val fakeLayerShown = fakePermissionPlayout.showFakePPPLayer(
            account,
            ::showPPPdialog
        ) { fakeAccount, layer, fakeUsecase, delayLoading ->
            initializePPPBlocking(fakeAccount, layer, fakeUsecase, userAgentId, delayLoading)
        }
        if (!fakeLayerShown) {
            when (usecase) {
                is Usecase.Appstart -> {
                    // setChecked below runs after either branch, even when that branch caught an
                    // error and showed nothing.
                    if (permissionPlayOutHelper.canInitPpp(account.uuid)) {
                        if (isForceModeAllowed()) {
                            checkForForcedLayer(account, userAgentId)
                        } else {
                            initializePPPCampaign(account, userAgentId)
                        }
                        permissionPlayOutHelper.setChecked(account.uuid)
                    }
                }
                is Usecase.LeadgenAd -> {
                    // Gated by layer rather than by account, unlike the app-start path.
                    if (permissionPlayOutHelper.canInitLeadgenPpp(usecase.layer)) {
                        checkPermissionPlayOutLeadGen(account, usecase, userAgentId)
                    }
                }
            }
        }
    }

    /**
     * The flag is set before posting, so isPPPInitializationInProgress is already true when the
     * observer runs.
     */
    private fun showPPPdialog(pppDialogInfoWrapper: PPPDialogInfoWrapper) {
        displayRequested.set(true)
        showPPPDialogEvent.postValue(Event(pppDialogInfoWrapper))
    }

    /**
     * IO failures are only logged; any other exception is also reported as a handled crash.
     */
    private suspend fun checkPermissionPlayOutLeadGen(account: Account, leadgenParameters: Usecase.LeadgenAd, userAgentId: String) {
        Timber.v("checkPermissionPlayOutLeadGen for account %s", account)
        try {
            initializePPPBlocking(account, leadgenParameters.layer, leadgenParameters, userAgentId)
        } catch (e: IOException) {
            Timber.w(e, "IOError while initializing force Leadgen-PPP layer")
        } catch (e: Exception) {
            Timber.e(e, "Error while initializing force Leadgen-PPP layer")
            crashManager.submitHandledCrash(
                PermissionPlayOutException(e.message, e),
                "Error while checking for force Leadgen-PPP layer"
            )
        }
    }

    /**
     * Not suspending, it fetches settings directly on the caller's thread, with no progress event
     * and no timeout.
     */
    private fun initializePPPCampaign(account: Account, userAgentId: String) {
        Timber.v("initializePPP for account %s", account)
        try {
            timeTracker.trackStart("durationsinceaccesstoken")
            val info = permissionPlayOutHelper.getPPPSettings(account, userAgentId = userAgentId)
            showPPPdialog(PPPDialogInfoWrapper(info, account.uuid, account.id, Usecase.Appstart))
        } catch (e: IOException) {
            Timber.w(e, "IOError while initializing PPP")
        } catch (e: Exception) {
            Timber.e(e, "Error while initializing PPP")
            crashManager.submitHandledCrash(PermissionPlayOutException(e.message, e), "Error while creating PPPSettings")
        }
    }

    /**
     * A non-empty forced layer goes to the blocking path. An empty one falls back to the campaign
     * only in ALL mode, otherwise nothing is shown.
     */
    private suspend fun checkForForcedLayer(account: Account, userAgentId: String) {
        Timber.v("checkForForcedLayer for account %s", account)
        try {
            timeTracker.trackStart("durationsincetracocall")
            val layer = permissionPlayOutHelper.getForcedLayer(account)
            if (layer.isNotEmpty()) {
                initializePPPBlocking(account, layer, Usecase.Appstart, userAgentId)
            } else {
                if (isCampaignModeFallbackAllowed()) {
                    initializePPPCampaign(account, userAgentId)
                }
            }
        } catch (e: IOException) {
            Timber.w(e, "IOError while checking for force PPP layer")
        } catch (e: Exception) {
            Timber.e(e, "Error while checking for force PPP layer")
            crashManager.submitHandledCrash(
                PermissionPlayOutException(e.message, e),
                "Error while checking for force PPP layer"
            )
        }
    }

    /**
     * delayLoadingForFake is non-zero only when passed by the fake layer, and it counts against
     * the timeout.
     */
    private suspend fun initializePPPBlocking(
        account: Account,
        forcedLayer: String,
        usecase: Usecase,
        userAgentId: String,
        delayLoadingForFake: Long = 0L
    ) {
        Timber.v("initializePPPBlocking for account %s with layer '%s'", account, forcedLayer)

        // A null network type is tracked as "unknown".
        val connectionName = connectivityManagerWrapper.getActiveNetworkTypeName()?.lowercase(Locale.getDefault()) ?: "unknown"
        tracker.callTracker(
            account.id, MailTrackerSections.PPP_LAYER_SHOW_BLOCKING_PROGRESS,
            "permmode=forced&permtype=" + forcedLayer + "&connectionType=" + connectionName
        )
        showProgressEvent.postValue(Event(Any()))

        // App start marks the account as shown before the fetch, so a failed fetch still counts as
        // shown. Lead-gen instead passes its funnel id as the job id.
        var aggemoJobId: String? = null
        if (usecase is Usecase.Appstart) {
            permissionPlayOutHelper.setShown(account.uuid)
        } else if (usecase is Usecase.LeadgenAd) {
            aggemoJobId = usecase.funnelId
        }
        try {
            val maxTimeForAccessTokenCreation = permissionPlayOutHelper.getMaxTimeForAccessTokenCreation()
            // The timeout covers both the settings request and the fake loading delay. On expiry a
            // TimeoutCancellationException is thrown, which the catch below handles like any other
            // failure. The blocking request runs outside this coroutine, so the wait for it ends on
            // time; its late result is dropped.
            withTimeout(maxTimeForAccessTokenCreation) {
                timeTracker.trackStart("durationsinceaccesstoken")
                // The async runs in a new scope not tied to viewModelScope, so clearing the
                // ViewModel does not cancel the request itself.
                val info = CoroutineScope(backgroundDispatcher).async { permissionPlayOutHelper.getPPPSettings(
                    account, forcedLayer, userAgentId, aggemoJobId
                ) }.await()
                delay(delayLoadingForFake)
                showPPPdialog(PPPDialogInfoWrapper(info, account.uuid, account.id, usecase))
            }
        } catch (e: Exception) {
            hideProgressEvent.postValue(Event(Any()))
            displayPppRequestHandled()
            if (e is TimeoutCancellationException) {
                tracker.callTracker(account.id, MailTrackerSections.PPP_LAYER_TIME_OUT_REACHED, "pppstep=token&permtype=$forcedLayer&permmode=forced")
                debugToastEvent.postValue(Event("AccessToken Timeout reached"))
            }
            if (e is IOException) {
                Timber.w(e, "IOError while initializing PPP blocking")
            } else {
                Timber.e(e, "Error while initializing PPP blocking")
                crashManager.submitHandledCrash(PermissionPlayOutException(e.message, e), "Error while initializing PPP blocking")
            }
        }
    }

    /**
     * True while a check runs or a posted dialog is still unhandled.
     */
    fun isPPPInitializationInProgress(): Boolean {
        return (checkInProgress.get() || displayRequested.get())
    }

    /**
     * Together with the next check: CAMPAIGN uses the campaign only, ALL tries forced then falls
     * back to the campaign, and any other mode tries forced only.
     */
    private fun isForceModeAllowed(): Boolean {
        return permissionPlayOutHelper.getPPPMode() != PermissionPlayOutMode.CAMPAIGN
    }

    private fun isCampaignModeFallbackAllowed(): Boolean {
        return permissionPlayOutHelper.getPPPMode() == PermissionPlayOutMode.ALL
    }

    /**
     * Falls back to DEBUG_ACCOUNT_ID when no account matches the uuid.
     */
    private fun getAccountId(usecase: Usecase.LeadgenAd): Long =
        preferences.getAccount(usecase.accountUuid)?.id ?: DEBUG_ACCOUNT_ID

    /**
     * Public, and also called from the failure branch of initializePPPBlocking; it does not touch
     * checkInProgress.
     */
    fun displayPppRequestHandled() {
        displayRequested.set(false)
    }
}
