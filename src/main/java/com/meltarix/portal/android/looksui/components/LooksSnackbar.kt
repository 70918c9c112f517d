/*
 * Shows the snackbar for the given data in Material's default look.
 */
package com.meltarix.portal.android.looksui.components

import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable

@Composable
fun LooksSnackbar(snackbarData: SnackbarData) {
    Snackbar(snackbarData = snackbarData)
}
