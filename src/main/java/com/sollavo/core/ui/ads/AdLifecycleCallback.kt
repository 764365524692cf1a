package com.sollavo.core.ui.ads

/**
 * The lifecycle of an ad, from its load to its close.
 */
interface AdLifecycleCallback {
    fun onAdLoaded()
    fun onAdFailedToLoad(adType: InterstitialAdInterface.AdType, errorCode: Int, errMessage: String?)
    fun onAdDisplayed()
    fun onAdImpression()
    fun onAdClicked()
    fun onAdClosed()
    fun onError(errorCode: Int, errMessage: String?)
}
