package com.meltarix.portal.modules

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.notifications.NotificationChannelManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The host side of the plugged-in modules: starts them and hands them the account events.
 */
class ModuleHost(
    private val context: Context,
    private val preferences: Preferences,
    val newsModule: ModuleApi,
    private val backgroundDispatcher: CoroutineDispatcher,
) : HostApi {

    val modules: List<ModuleApi> = listOf(newsModule)

    /** Starts every module; the app calls it once at start. */
    fun onCreate() {
        modules.forEach { it.onCreate(context, this, true) }
    }

    fun onHostActivityCreated(activity: AppCompatActivity) {
        modules.forEach { it.onHostActivityCreated(activity) }
    }

    /** Adds and saves a new account, then tells every module (their handlers may call servers). */
    suspend fun addAccount(loginName: String): Account = withContext(backgroundDispatcher) {
        val account = preferences.newAccount(loginName)
        Timber.d("Account %s added", account)
        NotificationChannelManager().initNotificationChannel(account)
        val hostAccount = HostAccount(account.uuid)
        modules.forEach { it.getAccountEventsHandler()?.onAccountAdded(hostAccount) }
        account
    }
}
