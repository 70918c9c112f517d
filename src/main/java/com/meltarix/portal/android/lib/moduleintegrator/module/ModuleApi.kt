package com.meltarix.portal.android.lib.moduleintegrator.module

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage

/**
 * A feature module plugged into the host app. The host calls [onCreate] once at start, before
 * anything else.
 */
interface ModuleApi {

    fun onCreate(context: Context, hostApi: HostApi, canStart: Boolean)

    fun onHostActivityCreated(activity: AppCompatActivity)

    fun onPinLockingConfigured(enabled: Boolean?)

    fun shouldModuleBeEnabled(context: Context): Boolean

    fun isPushSupported(): Boolean

    fun getPush(): Push?

    fun getSettings(): Settings

    /** The module's screens; null when it has none. */
    fun getFragments(): Fragments?

    fun getAccountEventsHandler(): AccountEvents?

    fun getIntentResolver(): IntentResolver

    fun getModuleFeatures(): Map<ModuleFeature, ModuleFeatureApi>

    fun getIAPConfig(): IAPConfig?

    /** The badge the host should show for the module; null for none. */
    fun getAttentionMessage(hostAccount: HostAccount): AttentionMessage?

    fun getLoginWizardSteps(hostAccount: HostAccount, loginWizardHostCallback: LoginWizardHostCallback): List<LoginWizardStep>

    fun onAttentionMessageDisplayed(id: Int)
}
