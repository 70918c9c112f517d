/*
 * A TopAppBar with the caller's title and actions, whose background is the theme's background
 * colour.
 */
package com.meltarix.portal.android.mail.netid.ui.theming

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import com.meltarix.portal.android.looksui.LooksTheme

@Composable
fun NetIdTopAppBar(
    title: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    TopAppBar(title = title, actions = actions, backgroundColor = LooksTheme.colors.background)
}
