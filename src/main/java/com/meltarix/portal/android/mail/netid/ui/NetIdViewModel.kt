package com.meltarix.portal.android.mail.netid.ui

import android.content.res.Resources
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.netid.NetIdModuleAdapter
import com.meltarix.portal.android.mail.netid.R
import com.meltarix.portal.android.mail.netid.model.NetIdAccount
import com.meltarix.portal.android.mail.netid.network.NetIdQueryParameters
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import timber.log.Timber

/**
 * The NetID login for one authorize request (the deep link): pick an account, get its shared-login
 * URL, let the web view sign in, and hand the redirect (or the error) back to the partner app.
 */
internal class NetIdViewModel(
    private val resources: Resources,
    private val moduleAdapter: NetIdModuleAdapter,
    private val okHttpClient: OkHttpClient,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    private val _netIdState = MutableStateFlow<NetIdState?>(null)
    val netIdState: StateFlow<NetIdState?> = _netIdState

    private val _errorState = MutableSharedFlow<NetIdError>()
    val errorState: SharedFlow<NetIdError> = _errorState

    private val _openUrl = MutableSharedFlow<Uri>()
    val openUrl: Flow<Uri> = _openUrl

    private var initialized = false
    private var finished = false
    private var request: Uri? = null
    private var redirectUri: String? = null
    private var loginType = LoginType.SOFT_LOGIN
    private var accounts: List<NetIdAccount> = emptyList()
    private var sharedLoginJob: Job? = null

    /** Reads the request once; a recreated activity calls this again with the same one. */
    fun init(uri: Uri?) {
        if (initialized) return
        initialized = true
        redirectUri = uri?.getQueryParameter(NetIdQueryParameters.REDIRECT_URI.value)?.takeIf { it.isNotEmpty() }
        if (redirectUri == null) {
            Timber.e("NetID request without redirect uri: $uri")
            onError(NetIdError.NETID_ERROR_INVALID_REQUEST)
            return
        }
        request = uri
        if (uri?.getQueryParameter(NetIdQueryParameters.PROMPT.value) == PROMPT_LOGIN) {
            loginType = LoginType.HARD_LOGIN
        }
        // The partner may name the account it expects; that one is preselected.
        val loginHint = uri?.getQueryParameter(NetIdQueryParameters.LOGIN_HINT.value)
        accounts = moduleAdapter.getNetIdAccounts().map { it.copy(isDefault = it.email.equals(loginHint, ignoreCase = true)) }
        when (accounts.size) {
            0 -> onError(NetIdError.NETID_ERROR_NO_ACCOUNT)
            1 -> onAccountSelected(accounts.first())
            else -> showAccountPicker()
        }
    }

    fun onAccountSelected(account: NetIdAccount) {
        sharedLoginJob?.cancel()
        _netIdState.value = null
        sharedLoginJob = viewModelScope.launch {
            val sharedLoginUrl = requestSharedLoginUrl(account)
            if (sharedLoginUrl == null) {
                onError(NetIdError.NETID_ERROR_NETWORK)
            } else {
                _netIdState.value = NetIdState.LoadingScreenState(
                    brand = moduleAdapter.brand,
                    loginType = loginType,
                    accountName = account.email,
                    title = resources.getString(R.string.netid_loading_title),
                    subTitlePlaceholder = resources.getString(
                        if (loginType == LoginType.HARD_LOGIN) R.string.netid_loading_subtitle_hard
                        else R.string.netid_loading_subtitle_soft
                    ),
                    sharedLoginUrl = sharedLoginUrl,
                    redirectUriBase = redirectUri!!,
                )
            }
        }
    }

    /**
     * With more than one account, back leaves the login of the chosen one for the picker; else it
     * cancels the request.
     */
    fun handleOnBackPress() {
        if (accounts.size > 1 && _netIdState.value !is NetIdState.AccountPickerScreen && !finished) {
            sharedLoginJob?.cancel()
            showAccountPicker()
        } else {
            onError(NetIdError.NETID_ERROR_CANCELLED)
        }
    }

    /** Without a valid request there is nowhere to report to, so every error ends as invalid. */
    fun onError(error: NetIdError) {
        if (finished) return
        val reported = if (redirectUri == null) NetIdError.NETID_ERROR_INVALID_REQUEST else error
        viewModelScope.launch { emitWhenCollected(_errorState, reported) }
    }

    /**
     * Ends the login by opening [url] (the redirect the web view reached) or, for an error, the
     * request's redirect URI with the error's OAuth code and the request's state. Only the first
     * call counts.
     */
    fun openRedirectUri(isError: Boolean, error: NetIdError, url: String) {
        if (finished) return
        finished = true
        sharedLoginJob?.cancel()
        val uri = if (isError) {
            Uri.parse(redirectUri).buildUpon()
                .appendQueryParameter("error", error.oauthError)
                .apply {
                    request?.getQueryParameter(NetIdQueryParameters.STATE.value)?.let { appendQueryParameter("state", it) }
                }
                .build()
        } else {
            Uri.parse(url)
        }
        Timber.d("NetID login ends with ${if (isError) error.name else "redirect"}")
        viewModelScope.launch { emitWhenCollected(_openUrl, uri) }
    }

    /** The web view's own user agent with the app's product token after it. */
    fun getUserAgent(defaultUserAgent: String): String = "$defaultUserAgent ${moduleAdapter.appUserAgent}"

    private fun showAccountPicker() {
        _netIdState.value = NetIdState.AccountPickerScreen(
            brand = moduleAdapter.brand,
            loginType = loginType,
            title = resources.getString(R.string.netid_account_picker_title),
            accounts = accounts,
        )
    }

    /**
     * The shared-login URL signs the account in and then follows on to NetID's authorize endpoint
     * with the partner's request, which redirects to the partner's redirect URI.
     */
    private suspend fun requestSharedLoginUrl(account: NetIdAccount): String? = withContext(ioDispatcher) {
        val followUrl = Uri.parse(resources.getString(R.string.netid_authorize_url)).buildUpon()
            .encodedQuery(request!!.encodedQuery)
            .build()
            .toString()
        try {
            val response = moduleAdapter.getNetIdServiceCommunicator(account.uuid, okHttpClient)
                .requestSharedLoginUrl(followUrl, account.email)
            if (!response.isSuccessful) Timber.e("Shared login url request failed: ${response.code()}")
            response.body()?.url?.takeIf { response.isSuccessful }
        } catch (e: RequestException) {
            Timber.e("Shared login url request failed: ${e.message}")
            null
        }
    }

    // Emitted ones would be lost before the screen collects them (an error found in init).
    private suspend fun <T> emitWhenCollected(flow: MutableSharedFlow<T>, value: T) {
        flow.subscriptionCount.first { it > 0 }
        flow.emit(value)
    }

    private companion object {
        const val PROMPT_LOGIN = "login"
    }
}
