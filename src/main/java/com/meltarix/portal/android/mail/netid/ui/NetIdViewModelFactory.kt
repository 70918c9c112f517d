/*
 * Builds NetIdViewModel from its injected dependencies, passing the application's resources and
 * the IO dispatcher for its network calls.
 */
package com.meltarix.portal.android.mail.netid.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.netid.NetIdModuleAdapter
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

internal class NetIdViewModelFactory @Inject constructor(
    private val appContext: Context,
    private val okHttpClient: OkHttpClient,
    private val moduleAdapter: NetIdModuleAdapter,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Rejects any class that NetIdViewModel cannot be assigned to, so the unchecked cast below
        // holds for every class that passes.
        require(modelClass.isAssignableFrom(NetIdViewModel::class.java)) { "Unknown view model $modelClass" }
        return NetIdViewModel(appContext.resources, moduleAdapter, okHttpClient, Dispatchers.IO) as T
    }
}
