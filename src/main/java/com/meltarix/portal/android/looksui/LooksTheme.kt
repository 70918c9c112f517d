/*
 * Wraps Material's theme with brand colours and an extra text style: the LooksTheme composable
 * provides both, and the LooksTheme object reads them back during composition. Screens must sit
 * inside the composable for colours and styles to follow the brand; outside it they get Material's
 * defaults.
 */
package com.meltarix.portal.android.looksui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.contentColorFor
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/** The brands of the design system, each with its primary colour. */
enum class LooksBrand(val primary: Color, val onPrimary: Color) {
    GMX(Color(0xFF1C449B), Color.White),
    WEBDE(Color(0xFFFFD800), Color.Black),
}

/** Material's type scale plus the design system's smaller body text. */
class LooksTypography(material: Typography) {
    val h6: TextStyle = material.h6
    val subtitle2: TextStyle = material.subtitle2
    /**
     * Body2 shrunk to 12 sp on a 16 sp line; its font and weight stay those of body2.
     */
    val body3: TextStyle = material.body2.copy(fontSize = 12.sp, lineHeight = 16.sp)
}

/**
 * The value read outside LooksTheme, built from Material's default type scale.
 */
private val LocalLooksTypography = staticCompositionLocalOf { LooksTypography(Typography()) }

/** Material theme in the brand's colours, light or dark as the system is. */
@Composable
fun LooksTheme(looksBrand: LooksBrand = LooksBrand.WEBDE, content: @Composable () -> Unit) {
    // Only primary and onPrimary follow the brand; every other colour is Material's light or dark
    // default.
    val colors = if (isSystemInDarkTheme()) {
        darkColors(primary = looksBrand.primary, onPrimary = looksBrand.onPrimary)
    } else {
        lightColors(primary = looksBrand.primary, onPrimary = looksBrand.onPrimary)
    }
    MaterialTheme(colors = colors) {
        // Built inside MaterialTheme so the extra styles derive from the theme's typography, which
        // is Material's default since none is passed.
        CompositionLocalProvider(LocalLooksTypography provides LooksTypography(MaterialTheme.typography), content = content)
    }
}

/**
 * Readable only during composition; each getter returns what the nearest enclosing theme provides.
 */
object LooksTheme {
    val colors: Colors
        @Composable @ReadOnlyComposable get() = MaterialTheme.colors

    val typography: LooksTypography
        @Composable @ReadOnlyComposable get() = LocalLooksTypography.current
}

/**
 * Sets the colour that Material text and icons inside content use when given none.
 */
@Composable
fun ProvideLocalContentColor(contentColor: Color, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalContentColor provides contentColor, content = content)
}

/** The theme's content colour on [backgroundColor]. */
@Composable
@ReadOnlyComposable
fun looksContentColorFor(backgroundColor: Color): Color = LooksTheme.colors.contentColorFor(backgroundColor)
