/*
 * Supplies a button content slot, run inside the button's RowScope, that shows the localized back
 * label in upper case.
 */
package com.meltarix.portal.android.mail.netid.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.meltarix.portal.android.mail.netid.R

internal val BackButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(id = R.string.button_back).uppercase())
}
