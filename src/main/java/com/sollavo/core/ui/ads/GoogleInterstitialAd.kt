/*
 * Manages two Google Mobile Ads interstitials, one built from interstitialUnitId and one from
 * interstitialNoVideo, and passes the AdListener callbacks of both on to an AdLifecycleCallback.
 * setupWithAdsModel stores the model and creates and requests both ads. load retries whichever ad
 * is neither loaded nor loading, and showWithRecycler picks one ad by isPlaying. Both ads share
 * this object as listener, so a callback can't tell which ad fired it, and closing either one
 * reloads both. cancelAll only drops the references, so load and show do nothing until setup runs
 * again.
 */
package com.sollavo.core.ui.ads

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.sollavo.core.models.AdsModel
import com.sollavo.core.utils.Logger

/**
 * Class to load and show interstitial ad.
 *
 * @property context  Reference for context, *Context.
 * @property adLoadListener Callback for lifecycle of ad. Starting from the init and ending with
 * impression. See [AdLifecycleCallback].
 */
class GoogleInterstitialAd(private val context: Context?,
                           private var adLoadListener: AdLifecycleCallback) :
        AdListener(), InterstitialAdInterface {


    companion object {
        const val TAG = "GOOGLE_INTERSTITIAL"
    }


    private var mAdmobAd: InterstitialAd? = null
    /**
     * This is shown instead of mAdmobAd when showWithRecycler is called with isPlaying true.
     */
    private var mAdmobNoVideo: InterstitialAd? = null
    private var isShowing = false
    /**
     * Kept so the init methods can read the unit ids. It is null until setupWithAdsModel runs.
     */
    private var adsModel: AdsModel? = null


    /**
     * Init ad objects witch are used to show interstitial ad.
     */
    private fun initAdWithVideo() {
        val adId = adsModel?.interstitialUnitId

        // A null or empty unit id skips both creation and the request, so this ad stays null.
        if (!TextUtils.isEmpty(adId)) {
            // An existing ad that is already loaded is kept rather than replaced.
            if (mAdmobAd == null || !mAdmobAd!!.isLoaded) {

                context?.let {
                    mAdmobAd = InterstitialAd(it)
                    mAdmobAd?.adListener = this
                    mAdmobAd?.adUnitId = adId
                    Logger.logD("GOOGLE_INTERSTITIAL: initAds(). Init AdMob interstitial ad")

                }
            }
            // Runs even when no new object was made. requestVideoAd does nothing if the ad is
            // still null (for example with a null context) or is already loading.
            requestVideoAd()
        }
    }

    private fun initAdWithNoVideo() {
        val adId = adsModel?.interstitialNoVideo

        if (!TextUtils.isEmpty(adId)) {
            if (mAdmobNoVideo == null || !mAdmobNoVideo!!.isLoaded) {
                context?.let {
                    mAdmobNoVideo = InterstitialAd(context)
                    mAdmobNoVideo?.adListener = this
                    mAdmobNoVideo?.adUnitId = adId
                    Logger.logD("GOOGLE_INTERSTITIAL: initAds(). Init AdMob interstitial ad no video")

                }
            }
            requestNoVideoAd()
        }
    }


    /**
     * Request loading of both the video and the no-video ad.
     */
    private fun requestAds() {
        requestVideoAd()
        requestNoVideoAd()
    }


    /**
     * Load interstitial ad without video.
     */
    private fun requestNoVideoAd() {
        val adRequest = AdRequest.Builder().build()
        try {
            // Skips while a load is in flight so that requests don't overlap.
            if (mAdmobNoVideo != null && !mAdmobNoVideo!!.isLoading) {
                mAdmobNoVideo!!.loadAd(adRequest)
                Logger.logD("GOOGLE_INTERSTITIAL: requestAdmobNoVideo(). Load ad no video")

            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            // Both kinds of failure are only printed, and the ad stays unloaded until the next
            // request.
            e.printStackTrace()
        }
    }

    /**
     * Load interstitial video ad.
     */
    private fun requestVideoAd() {
        val adRequest = AdRequest.Builder().build()
        try {
            if (mAdmobAd != null && !mAdmobAd!!.isLoading) {
                mAdmobAd!!.loadAd(adRequest)
                Logger.logD("GOOGLE_INTERSTITIAL: requestAdmobInterstitial(). Load ad")


            }

        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
    }


    override fun cancelAll() {
        // Every null check elsewhere now treats both ads as absent until setupWithAdsModel creates
        // them again.
        mAdmobAd = null
        mAdmobNoVideo = null
    }

    override fun getAdType(): InterstitialAdInterface.AdType {
        return InterstitialAdInterface.AdType.GOOGLE
    }

    override fun isAdLoaded(): Boolean {
        Logger.logD("${TAG}:  Check Ad loaded")
        // True if either ad is ready, but showWithRecycler uses only one per call. So with only
        // the no-video ad loaded, this returns true while a call with isPlaying false shows
        // nothing.
        return mAdmobAd?.isLoaded == true || mAdmobNoVideo?.isLoaded == true
    }

    override fun isAdLoading(): Boolean {
        Logger.logD("${TAG}:  Check Ad is loading")
        // The Elvis operator falls back to the no-video ad only when mAdmobAd is null. For
        // example, if mAdmobAd exists and is idle while the no-video ad is loading, the result is
        // false.
        return mAdmobAd?.isLoading ?: (mAdmobNoVideo?.isLoading ?: false)
    }

    override fun isAdShowing(): Boolean {
        return isShowing
    }

    override fun load() {
        // Each ad is checked on its own. For example, with mAdmobAd loaded and mAdmobNoVideo null,
        // neither request runs.
        if (mAdmobAd != null && !mAdmobAd!!.isLoaded && !mAdmobAd!!.isLoading) {
            Logger.logD("$TAG:  Load Ad with video")
            requestVideoAd()
        }
        if (mAdmobNoVideo != null && !mAdmobNoVideo!!.isLoaded && !mAdmobNoVideo!!.isLoading) {
            Logger.logD("$TAG:  Load Ad without video")
            requestNoVideoAd()
        }
    }

    override fun onAdClicked() {
        adLoadListener.onAdClicked()
    }

    override fun onAdClosed() {
        isShowing = false
        adLoadListener.onAdClosed()
        // Because the listener is shared, closing either ad re-requests both, and each request
        // skips an ad that is still loading.
        requestAds()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        isShowing = false
        Logger.logD("$TAG: Ad Failed to load with error code $errorCode")
        // A failure of either ad reaches the callback with the same fixed message, and no retry
        // happens here.
        adLoadListener.onAdFailedToLoad(InterstitialAdInterface.AdType.GOOGLE,
                errorCode, "Ad failed to load")

    }

    override fun onAdImpression() {
        Logger.logD("$TAG: On ad impression")
        adLoadListener.onAdImpression()
    }

    override fun onAdLeftApplication() {
        Logger.logD("$TAG: On ad left application")
    }

    override fun onAdLoaded() {
        // Fires for each of the two ads, so the callback can receive onAdLoaded twice after one
        // setup.
        adLoadListener.onAdLoaded()
    }

    override fun onAdOpened() {
        isShowing = true
        adLoadListener.onAdDisplayed()
    }

    override fun setListener(adLoadListener: AdLifecycleCallback) {
        this.adLoadListener = adLoadListener
    }

    override fun setupWithAdsModel(adsModel: AdsModel) {
        this.adsModel = adsModel
        initAdWithVideo()
        initAdWithNoVideo()
    }

    override fun showWithRecycler(isPlaying: Boolean, activity: Activity?, recycler: RecyclerView?): Boolean {
        // isPlaying false shows the video unit and true shows the no-video unit. If the chosen ad
        // isn't loaded, the method returns false without trying the other one.
        if (!isPlaying) {
            isShowing = if (mAdmobAd != null && mAdmobAd!!.isLoaded) {
                mAdmobAd!!.show()
                Logger.logD("$TAG: showInterstitial(). Simple AdMob interstitial ad show")

                // The flag is set as soon as show() is called, and onAdOpened sets it again when
                // the ad actually opens.
                true
            } else false
        }else{
            isShowing = if (mAdmobNoVideo != null && mAdmobNoVideo!!.isLoaded) {
                mAdmobNoVideo!!.show()
                Logger.logD("$TAG: showInterstitial(). NoVideo AdMob interstitial ad show")

                true
            } else false
        }
        return isShowing
    }
}
