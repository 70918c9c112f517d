/*
 * Draws the account picker: the brand logo, the title, one radio row per account, and back and
 * continue buttons. The selection lives in local Compose state seeded from the account list.
 * Continue hands the selected account to onAccountSelected, and back calls onBack. A helper turns
 * a back press into a cancel error, and preview data and a brand provider for previews follow.
 */
package com.meltarix.portal.android.mail.netid.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp
import com.meltarix.portal.android.looksui.LooksTheme
import com.meltarix.portal.android.mail.netid.getDefaultOrFirst
import com.meltarix.portal.android.mail.netid.model.NetIdAccount

/**
 * The accounts to sign in with, the default one (or the first) preselected; continue signs in
 * with the selected one, back cancels.
 */
@Composable
internal fun AccountPickerScreen(
    state: NetIdState.AccountPickerScreen,
    onAccountSelected: (NetIdAccount) -> Unit,
    onBack: () -> Unit,
) {
    // Remembered with state.accounts as its key, so a new list resets the choice to its default or
    // first account; the value can be null, and then continue stays disabled.
    var selected by remember(state.accounts) { mutableStateOf(state.accounts.getDefaultOrFirst()) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(18.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The logo is decorative, so it has no content description.
        Image(painter = painterResource(state.brandLogo.id), contentDescription = null, modifier = Modifier.width(90.dp))
        Spacer(modifier = Modifier.height(24.dp))
        Text(text = state.title, textAlign = TextAlign.Center, style = LooksTheme.typography.h6)
        Spacer(modifier = Modifier.height(18.dp))
        // Each whole row is selectable, so a tap anywhere on it selects that account.
        state.accounts.forEach { account ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(selected = account == selected, onClick = { selected = account }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick is null because the row's selectable modifier takes the click; the radio
                // button only shows the state.
                RadioButton(selected = account == selected, onClick = null)
                Text(text = account.email, style = LooksTheme.typography.subtitle2)
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // accountPickerOnError builds one such back handler, which reports cancellation.
            TextButton(onClick = onBack, content = BackButtonLabel)
            // The let skips the callback while nothing is selected, matching the button's disabled
            // state.
            Button(onClick = { selected?.let(onAccountSelected) }, enabled = selected != null, content = ContinueButtonLabel)
        }
    }
}

/** The picker's back button cancels the login. */
internal fun accountPickerOnError(onError: (NetIdError) -> Unit): () -> Unit = {
    onError(NetIdError.NETID_ERROR_CANCELLED)
}

/**
 * A sample default account for previews.
 */
internal val selectAccountUser = NetIdAccount(uuid = "preview", email = "preview@mail.example", isDefault = true)

/**
 * Gives previews every NetIdBrand value, so each brand renders once.
 */
internal class NetIdPreviewParameterProvider : PreviewParameterProvider<NetIdBrand> {
    override val values = NetIdBrand.values().asSequence()
}
