/*
 * Passes its arguments unchanged to Lottie's composable; a null composition draws nothing until
 * one is loaded.
 */
package com.meltarix.portal.android.looksui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimation

@Composable
fun LooksLottieAnimation(composition: LottieComposition?, modifier: Modifier, speed: Float, iterations: Int) {
    LottieAnimation(composition = composition, modifier = modifier, speed = speed, iterations = iterations)
}
