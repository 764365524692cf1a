/*
 * Wraps an OguryThumbnailAd. setupWithAdsModel creates it with the model's floating unit and makes
 * this object its listener; until then load does nothing and showWithRecycler returns false.
 * calculateSize must run before load, since size is 0 until it does. Ogury's callbacks update the
 * loading and showing flags and are forwarded to the AdLifecycleCallback.
 */
package com.sollavo.core.ui.ads

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.ogury.core.OguryError
import com.ogury.ed.OguryThumbnailAd
import com.ogury.ed.OguryThumbnailAdListener
import com.sollavo.core.models.AdsModel
import com.sollavo.core.utils.Logger

/**
 * Ogury's floating (thumbnail) ad, loaded at the size calculateSize gives.
 */
class OguryFloatingAd(private val context: Context,
                      private var adLoadListener: AdLifecycleCallback) :
        InterstitialAdInterface, OguryThumbnailAdListener {

    private var thumbnailAd: OguryThumbnailAd? = null
    private var isLoading = false
    private var isShowing = false

    /** Width and height of the ad in pixels. */
    var size = 0
        private set

    /** Sizes the ad 216 dp when [isLarge], 180 dp otherwise. */
    fun calculateSize(isLarge: Boolean) {
        val dp = if (isLarge) 216 else 180
        // Density scales dp to pixels and toInt truncates: large at density 2.0 gives 432 px,
        // small at 1.5 gives 270 px.
        size = (dp * context.resources.displayMetrics.density).toInt()
    }

    override fun cancelAll() {
        // After this, load does nothing and showing returns false until setupWithAdsModel runs
        // again.
        thumbnailAd = null
    }

    override fun getAdType() = InterstitialAdInterface.AdType.OGURY

    override fun isAdLoaded() = thumbnailAd?.isLoaded == true

    override fun isAdLoading() = isLoading

    override fun isAdShowing() = isShowing

    override fun load() {
        thumbnailAd?.let {
            isLoading = true
            // Width and height are both size, so the ad is square.
            it.load(size, size)
            Logger.logD("OguryFloatingAd: load ad of $size px")
        }
    }

    override fun setListener(adLoadListener: AdLifecycleCallback) {
        this.adLoadListener = adLoadListener
    }

    override fun setupWithAdsModel(adsModel: AdsModel) {
        // Each call builds a new ad, replacing the one held before.
        thumbnailAd = OguryThumbnailAd(context, adsModel.floatingAdId).apply {
            setListener(this@OguryFloatingAd)
        }
    }

    override fun showWithRecycler(isPlaying: Boolean, activity: Activity?, recycler: RecyclerView?): Boolean {
        val ad = thumbnailAd
        if (activity == null || ad == null || !ad.isLoaded) return false
        ad.show(activity)
        return true
    }

    override fun onAdLoaded() {
        isLoading = false
        adLoadListener.onAdLoaded()
    }

    override fun onAdDisplayed() {
        isShowing = true
        adLoadListener.onAdDisplayed()
    }

    override fun onAdClosed() {
        isShowing = false
        adLoadListener.onAdClosed()
    }

    override fun onAdError(error: OguryError) {
        isLoading = false
        isShowing = false
        // Errors clear both flags and reach the callback as a load failure with Ogury's code and
        // message.
        adLoadListener.onAdFailedToLoad(InterstitialAdInterface.AdType.OGURY, error.errorCode, error.message)
    }
}
