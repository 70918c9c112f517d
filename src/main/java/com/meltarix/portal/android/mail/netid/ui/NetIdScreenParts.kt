package com.meltarix.portal.android.mail.netid.ui

import android.content.Context
import androidx.compose.material.IconButton
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * The web view reached the redirect URI: end the login with it. The error is not read when the
 * first argument is false.
 */
internal fun loadingRedirect(onRedirectRequested: (Boolean, NetIdError, String) -> Unit): (String) -> Unit = { url ->
    onRedirectRequested(false, NetIdError.NETID_ERROR_UNKNOWN, url)
}

/**
 * Shows each error in the snackbar, then sends it back to the partner's redirect URI or, for an
 * error that cannot be sent back, closes the screen.
 */
internal fun errorStateCollector(
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    context: Context,
    onRedirectRequested: (Boolean, NetIdError, String) -> Unit,
    onCloseActivity: () -> Unit,
): FlowCollector<NetIdError> = FlowCollector { error ->
    scope.launch {
        scaffoldState.snackbarHostState.showSnackbar(context.getString(error.message))
        if (error.oauthError != null) {
            onRedirectRequested(true, error, "")
        } else {
            onCloseActivity()
        }
    }
}

@Composable
internal fun topAppBarTitle(state: NetIdState.LoadingScreenState) {
    Text(text = state.accountName)
}

/** Close cancels the login. */
@Composable
internal fun topAppBarActions(onError: (NetIdError) -> Unit) {
    IconButton(onClick = { onError(NetIdError.NETID_ERROR_CANCELLED) }, content = NetIdActivityLambdas.closeIcon)
}
