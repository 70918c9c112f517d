/*
 * Supplies a button content slot showing the localized continue label in upper case; Kotlin's
 * uppercase() uses locale-invariant rules, not the device locale.
 */
package com.meltarix.portal.android.mail.netid.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.meltarix.portal.android.mail.netid.R

internal val ContinueButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(id = R.string.button_continue).uppercase())
}
