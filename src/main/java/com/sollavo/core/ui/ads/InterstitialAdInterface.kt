package com.sollavo.core.ui.ads

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.sollavo.core.models.AdsModel

/**
 * An ad that is set up from the ads model, loaded, and shown over the app.
 */
interface InterstitialAdInterface {
    enum class AdType { FACEBOOK, GOOGLE, OGURY }

    fun cancelAll()
    fun getAdType(): AdType
    fun isAdLoaded(): Boolean
    fun isAdLoading(): Boolean
    fun isAdShowing(): Boolean
    fun load()
    fun setListener(adLoadListener: AdLifecycleCallback)
    fun setupWithAdsModel(adsModel: AdsModel)
    fun showWithRecycler(isPlaying: Boolean, activity: Activity?, recycler: RecyclerView?): Boolean
}
