/*
 * Wraps one Facebook Audience Network interstitial behind InterstitialAdInterface and passes its
 * SDK callbacks on to an AdLifecycleCallback. setupWithAdsModel must run first: it picks the
 * placement id, creates the ad and a load config that registers this object as listener, and then
 * starts a load. load and showWithRecycler only act once those fields are set. The isLoading and
 * isShowing flags are set here when a request or show happens, and the SDK callbacks clear them.
 * After a dismissal the next ad is requested automatically.
 */
package com.sollavo.core.ui.ads

import android.app.Activity
import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.sollavo.core.models.AdsModel
import com.sollavo.core.utils.Logger

/**
 * Class to load and show Facebook interstitial ad.
 *
 * @property context  Reference for context, *Context.
 * @property adLoadListener Callback for lifecycle of ad. Starting from the init and ending with
 * impression. See [AdLifecycleCallback].
 * @property isFallback If true then the Facebook fallback placement id is used, else the
 * interstitial unit id.
 */
class FacebookInterstitialAd(private val context: Context?,
                             private var adLoadListener: AdLifecycleCallback,
                             private val isFallback: Boolean = false) :
        InterstitialAdInterface, InterstitialAdListener {

    /**
     * Stays null until setupWithAdsModel runs with a non-null context, and the other methods check
     * or dereference it.
     */
    private var mFacebookAd: InterstitialAd? = null
    /**
     * Built together with mFacebookAd with this object as listener, so loadAd reports back through
     * the callback methods below.
     */
    private var loadAdConfig: InterstitialAd.InterstitialLoadAdConfig? = null
    /**
     * Both flags are set by this class and cleared by onAdLoaded, onError or
     * onInterstitialDismissed.
     */
    private var isLoading = false
    private var isShowing = false


    /**
     * Load the ad with the prepared load config.
     */
    private fun requestFacebookInterstitial() {
        try {
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH")

            // Before setup mFacebookAd is null and the !! throws a NullPointerException, which is
            // caught below, so no request is made and isLoading stays as it was.
            mFacebookAd!!.loadAd(loadAdConfig)
            isLoading = true
            Logger.logD("AdsManager: requestFacebookInterstitial(). Load Facebook ad")


        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun cancelAll() {
        mFacebookAd?.let {
            it.destroy()
            Logger.logD("AdsManager.destroy(). Destroy facebook ad")

        }
    }

    override fun getAdType() = InterstitialAdInterface.AdType.FACEBOOK

    /**
     * A loaded ad that the SDK has marked invalidated counts as not loaded, which matches the
     * reload condition in load().
     */
    override fun isAdLoaded() =
            mFacebookAd != null && mFacebookAd!!.isAdLoaded && !mFacebookAd!!.isAdInvalidated


    override fun isAdLoading() = isLoading

    override fun isAdShowing() = isShowing

    /**
     * Load ad if it is not loaded yet or was invalidated.
     */
    override fun load() {
        // Requests only when an ad object exists but has nothing usable. When the ad is usable, or
        // when there is no ad object at all, isLoading is cleared and nothing is requested.
        if (mFacebookAd != null && (!mFacebookAd!!.isAdLoaded || mFacebookAd!!.isAdInvalidated)) {
            requestFacebookInterstitial()
            isLoading = true
        } else {
            isLoading = false
        }
    }

    override fun onAdClicked(ad: Ad?) {
        adLoadListener.onAdClicked()
    }

    override fun onAdLoaded(ad: Ad?) {
        isLoading = false
        adLoadListener.onAdLoaded()
    }

    override fun onError(ad: Ad?, error: AdError?) {
        isShowing = false
        isLoading = false
        adLoadListener.onAdFailedToLoad(InterstitialAdInterface.AdType.FACEBOOK, error?.errorCode!!,
                error.errorMessage)
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        isShowing = false
        adLoadListener.onAdClosed()
        // Reloads right after dismissal so that an ad is ready for the next show.
        requestFacebookInterstitial()
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        isShowing = true
        adLoadListener.onAdDisplayed()
    }

    override fun onLoggingImpression(ad: Ad?) {
        adLoadListener.onAdImpression()
    }


    override fun setListener(adLoadListener: AdLifecycleCallback) {
        this.adLoadListener = adLoadListener
    }

    override fun setupWithAdsModel(adsModel: AdsModel) {
        // With isFallback true the facebookInterstitialAd field is used, otherwise
        // interstitialUnitId.
        val placementId = if (isFallback) adsModel.facebookInterstitialAd else
            adsModel.interstitialUnitId

        // An ad that is already loaded is kept, even if the placement id has since changed.
        if (mFacebookAd != null && mFacebookAd!!.isAdLoaded) {
            return
        }

        // With a null context nothing is created and the ad stays unset.
        context?.let {
            // The ad being replaced is destroyed, so its callbacks stop.
            mFacebookAd?.destroy()
            mFacebookAd = InterstitialAd(it, placementId)
            loadAdConfig = mFacebookAd?.buildLoadAdConfig()?.withAdListener(this)?.build()
            Logger.logD("AdsManager.initAds(). Init Facebook interstitial ad")
            if (!mFacebookAd!!.isAdLoaded) requestFacebookInterstitial()
        }
    }

    override fun showWithRecycler(isPlaying: Boolean, activity: Activity?,
                                  recycler: RecyclerView?): Boolean {

        // The result of show() becomes the showing flag, and onInterstitialDisplayed later sets it
        // true as well. isPlaying, activity and recycler play no part here.
        isShowing = if (mFacebookAd != null
                && mFacebookAd!!.isAdLoaded
                && !mFacebookAd!!.isAdInvalidated) {

            mFacebookAd!!.show()
        } else {
            false
        }
        return isShowing
    }
}
