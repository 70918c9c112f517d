/*
 * Hosts the NetId sign-in flow: the activity gets its view model from an injected factory and
 * passes it the launch URI. It then hands every UI event back to that view model. The Compose tree
 * redraws from the view model's state flow and picks an account-picker screen, a loading screen or
 * a spinner. A separate error flow is collected into snackbars, redirects or closing the activity
 * through errorStateCollector. URLs the view model wants opened come from its openUrl flow and are
 * collected for the activity's lifecycle.
 */
package com.meltarix.portal.android.mail.netid.ui

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.looksui.LooksTheme
import com.meltarix.portal.android.mail.netid.NetIdModule
import com.meltarix.portal.android.mail.netid.model.NetIdAccount
import com.meltarix.portal.android.mail.netid.network.NetIdQueryParameters
import com.meltarix.portal.android.mail.netid.ui.theming.LightDarkPreview
import com.meltarix.portal.android.mail.netid.ui.theming.NetIdTopAppBar
import com.meltarix.portal.android.mail.netid.ui.theming.looksBrandFromNetIdBrand
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

internal class NetIdActivity : ComponentActivity() {

    /**
     * Created enabled, so it takes every back press once registered. It only reads viewModel when
     * invoked, which is after onCreate has assigned it.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.handleOnBackPress()
        }
    }

    @Inject
    internal lateinit var netIdViewModelFactory: NetIdViewModelFactory

    lateinit var viewModel: NetIdViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the ViewModelProvider call below: netIdViewModelFactory is lateinit, and
        // reading it earlier throws UninitializedPropertyAccessException.
        NetIdModule.getNetIdInjectionComponent().inject(this)

        // Log every known query parameter the activity was started with
        val data: Uri? = intent.data
        Timber.d("Activity started with uri: $data")
        for (netIdQueryParameter in NetIdQueryParameters.values()) {
            // When the activity was started without data, the safe call skips every parameter and
            // nothing is logged.
            data?.getQueryParameter(netIdQueryParameter.value)?.let {
                Timber.d("Received query parameter $netIdQueryParameter: $it")
            }
        }

        // ViewModelProvider gives back the same instance after a configuration change, but init is
        // still called on every onCreate with the intent's data.
        viewModel = ViewModelProvider(this, netIdViewModelFactory).get(NetIdViewModel::class.java)
        viewModel.init(intent.data)

        // Registering with the activity as lifecycle owner ties the callback to it, so it is
        // removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        setContent {
            // Each new value on netIdState triggers a recomposition of NetId with the latest
            // state.
            val netIdState = viewModel.netIdState.collectAsState()
            val errorState = viewModel.errorState
            LooksTheme {
                NetId(
                    state = netIdState.value,
                    errorState = errorState,
                    onAccountSelected = viewModel::onAccountSelected,
                    onRedirectRequested = viewModel::openRedirectUri,
                    getUserAgent = viewModel::getUserAgent,
                    onError = viewModel::onError,
                    onCloseActivity = { finish() }
                )
            }
        }

        // lifecycleScope cancels this collection only when the activity is destroyed, so URLs are
        // still collected while it is stopped.
        lifecycleScope.launch { viewModel.openUrl.collect(OpenUrlCollector(this@NetIdActivity)) }
    }
}

@Composable
private fun ObserveErrorState(
    scaffoldState: ScaffoldState,
    errorState: SharedFlow<NetIdError>,
    onRedirectRequested: (Boolean, NetIdError, String) -> Unit,
    onCloseActivity: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on the snackbar host state, which rememberScaffoldState keeps stable, so the
    // collection starts once and is not restarted on recomposition.
    LaunchedEffect(scaffoldState.snackbarHostState) {
        errorState.collect(
            errorStateCollector(
                scope = this,
                scaffoldState = scaffoldState,
                context = context,
                onRedirectRequested = onRedirectRequested,
                onCloseActivity = onCloseActivity
            )
        )
    }
}

@SuppressWarnings("LongParameterList")
@Composable
internal fun NetId(
    state: NetIdState?,
    errorState: SharedFlow<NetIdError>,
    onAccountSelected: (NetIdAccount) -> Unit,
    onRedirectRequested: (Boolean, NetIdError, String) -> Unit,
    getUserAgent: (userAgent: String) -> String,
    onError: (NetIdError) -> Unit,
    onCloseActivity: () -> Unit
) {
    val scaffoldState = rememberScaffoldState()
    ObserveErrorState(scaffoldState, errorState, onRedirectRequested, onCloseActivity)

    Scaffold(
        topBar = {
            if (state is NetIdState.LoadingScreenState) {
                NetIdTopAppBar(
                    title = { topAppBarTitle(state) },
                    actions = { topAppBarActions(onError) }
                )
            }
        },
        scaffoldState = scaffoldState,
        snackbarHost = {
            SnackbarHost(
                hostState = scaffoldState.snackbarHostState,
                snackbar = { data ->
                    Snackbar(snackbarData = data)
                }
            )
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier.padding(paddingValues),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Other NetIdState subtypes fall to the else branch and leave the content empty.
                when (state) {
                    is NetIdState.AccountPickerScreen -> AccountPickerScreen(
                        state,
                        onAccountSelected,
                        remember(onError) { accountPickerOnError(onError) }
                    )

                    is NetIdState.LoadingScreenState -> LoadingScreen(
                        state,
                        remember(onRedirectRequested) { loadingRedirect(onRedirectRequested) },
                        getUserAgent,
                        onError
                    )

                    // No state yet: show a centered progress indicator
                    null -> Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator()
                    }

                    else -> {}
                }
            }
        }
    )
}

@LightDarkPreview
@Composable
private fun NetIdPreview(
    @PreviewParameter(NetIdPreviewParameterProvider::class) brand: NetIdBrand
) {
    // Each brand from the preview provider themes one account-picker preview with a single sample
    // account and no-op callbacks.
    LooksTheme(looksBrand = brand.looksBrandFromNetIdBrand()) {
        NetId(
            state = NetIdState.AccountPickerScreen(
                brand = brand,
                loginType = LoginType.SOFT_LOGIN,
                accounts = listOf(selectAccountUser)
            ),
            errorState = remember {
                // An error flow that never emits, so the preview shows no snackbar.
                MutableSharedFlow()
            },
            getUserAgent = { "" },
            onRedirectRequested = { _, _, _ -> Unit },
            onAccountSelected = {},
            onError = {},
            onCloseActivity = {}
        )
    }
}
