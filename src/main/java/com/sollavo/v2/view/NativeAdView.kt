/*
 * attachAdsModel has to run before fetchAd, which otherwise returns without loading. fetchAd asks
 * Google's AdLoader for a unified native ad with the model's native unit id, and on success
 * inflates and binds the Google layout in place of the current children. A failed Google load
 * starts a Facebook load with the model's facebookNativeAd placement, which on success swaps in
 * the Facebook layout. When both fail, the frame keeps whatever it showed and the failures are
 * only logged.
 */
package com.sollavo.v2.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.clockbyte.admobadapter.AdViewHelper
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.nobexinc.v2.rc.R
import com.sollavo.core.models.AdsModel
import com.sollavo.core.utils.Logger
import com.google.android.gms.ads.AdListener as GoogleAdListener

/**
 * Shows a native ad: Google's unified native ad for the model's native unit, or Facebook's native
 * ad when Google's fails to load.
 */
class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var adsModel: AdsModel? = null

    fun attachAdsModel(model: AdsModel) {
        adsModel = model
    }

    fun fetchAd() {
        // The model is captured here, so a later attachAdsModel doesn't change the fallback of a
        // load already running.
        val model = adsModel ?: return
        AdLoader.Builder(context, model.nativeUnitId)
            .forUnifiedNativeAd { ad ->
                val adView = LayoutInflater.from(context)
                    .inflate(R.layout.native_ad_google, this, false) as UnifiedNativeAdView
                AdViewHelper.bindUnifiedView(adView, ad, true)
                // The ad view was inflated with this frame as parent for layout params but not
                // attached. Removing the old children first leaves exactly one ad view after
                // repeated fetches.
                removeAllViews()
                addView(adView)
            }
            .withAdListener(object : GoogleAdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    Logger.logD("NativeAdView: Google native ad failed ($errorCode). Load Facebook's")
                    fetchFacebookAd(model)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    private fun fetchFacebookAd(model: AdsModel) {
        // A new NativeAd is made for each fallback, and the listener binds that same object.
        val nativeAd = NativeAd(context, model.facebookNativeAd)
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad?) {
                val adView = LayoutInflater.from(context).inflate(R.layout.native_ad_facebook, this@NativeAdView, false)
                AdViewHelper.bindFacebookNativeAdView(adView, nativeAd, true)
                removeAllViews()
                addView(adView)
            }

            override fun onError(ad: Ad?, error: AdError?) {
                Logger.logD("NativeAdView: Facebook native ad failed: ${error?.errorMessage}")
            }

            override fun onAdClicked(ad: Ad?) = Unit
            override fun onLoggingImpression(ad: Ad?) = Unit
        }).build())
    }
}
