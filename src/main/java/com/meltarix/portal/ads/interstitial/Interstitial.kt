package com.meltarix.portal.ads.interstitial

/** The ad network's calls about an interstitial ad. */
interface DoubleClickInterstitialCallback {
    fun onInterstitialDisplay()
    fun onInterstitialDismiss()
    fun onInterstitialFailedToLoad()
}

sealed class InterstitialEvent {
    object Display : InterstitialEvent()
    object Dismiss : InterstitialEvent()
    object LoadFailed : InterstitialEvent()
}
