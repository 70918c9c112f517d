/*
 * Holds shared Compose lambdas for the NetId screens: a close icon, a snackbar renderer and a
 * preview of the loading screen.
 */
package com.meltarix.portal.android.mail.netid.ui

import androidx.compose.material.Icon
import androidx.compose.material.SnackbarData
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.meltarix.portal.android.looksui.components.LooksSnackbar
import com.meltarix.portal.android.mail.netid.R
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Each member is one stored lambda, so every caller passes the same instance instead of building a
 * new one.
 */
internal object NetIdActivityLambdas {
    /**
     * The close icon reuses the back-button string as its content description for accessibility.
     */
    val closeIcon: @Composable () -> Unit =
        { Icon(Icons.Default.Close, stringResource(id = R.string.button_back)) }
    /**
     * Passes each SnackbarData from the host straight to LooksSnackbar, unchanged.
     */
    val snackbar: @Composable (SnackbarData) -> Unit = {
        LooksSnackbar(snackbarData = it)
    }

    // Preview content: loading screen with sample texts and no-op callbacks
    val loadingScreenPreview: @Composable () -> Unit = {
        NetId(
            NetIdState.LoadingScreenState(
                NetIdBrand.GMX,
                LoginType.SOFT_LOGIN,
                "preview@mail.example",
                "Title",
                "Subtitle for account <VAR> wow",
                "https://www.dummy-shared-url.com",
                "RedirectUri is mandatory",
            ),
            MutableSharedFlow(),
            {},
            { _, _, _ -> },
            { "" },
            {},
            {},

        )
    }
}
