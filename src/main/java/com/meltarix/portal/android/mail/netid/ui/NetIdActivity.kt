package com.meltarix.portal.android.mail.netid.ui

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.looksui.LooksTheme
import com.meltarix.portal.android.mail.netid.NetIdModule
import com.meltarix.portal.android.mail.netid.network.NetIdQueryParameters
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

internal class NetIdActivity : ComponentActivity() {

    /**
     * Enabled from the start, so system back always goes to the view model instead of finishing
     * the activity.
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

        // Must run before the factory is read below; the lateinit factory throws if still
        // uninjected.
        NetIdModule.getNetIdInjectionComponent().inject(this)

        // Log every known query parameter the activity was started with
        val data: Uri? = intent.data
        Timber.d("Activity started with uri: $data")
        // Skips parameters the uri lacks, and logs nothing here when the uri is null.
        for (netIdQueryParameter in NetIdQueryParameters.values()) {
            data?.getQueryParameter(netIdQueryParameter.value)?.let {
                Timber.d("Received query parameter $netIdQueryParameter: $it")
            }
        }

        viewModel = ViewModelProvider(this, netIdViewModelFactory).get(NetIdViewModel::class.java)
        viewModel.init(intent.data)

        // Bound to this activity's lifecycle, so it is removed on destroy; viewModel is already
        // assigned before any back press arrives.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        setContent {
            val netIdState = viewModel.netIdState.collectAsState()
            val errorState = viewModel.errorState
            LooksTheme {
                NetId(
                    netIdState = netIdState.value,
                    errorState = errorState,
                    onAccountSelected = viewModel::onAccountSelected,
                    openRedirectUri = viewModel::openRedirectUri,
                    getUserAgent = viewModel::getUserAgent,
                    handleError = viewModel::onError,
                    onCloseOauth = { finish() }
                )
            }
        }

        // Collection stops when lifecycleScope is cancelled on destroy.
        lifecycleScope.launch { viewModel.openUrl.collect(OpenUrlCollector(this@NetIdActivity)) }
    }
}
