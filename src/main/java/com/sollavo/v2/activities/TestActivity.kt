/*
 * Wires buttons that load and show a floating ad, fill a native ad view, and launch two other
 * activities with extras. The client ads feature, read from SollavoDataStore, is given both to the
 * native ad view and to the floating ad. The two load buttons reset the show button's tint, size
 * the floating ad with a different flag and load it. The ad callback turns that tint green when
 * loading finishes and back to accent when the ad is closed, so the tint shows whether an ad is
 * ready to show.
 */
package com.sollavo.v2.activities

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.core.ui.ads.AdLifecycleCallback
import com.sollavo.core.ui.ads.InterstitialAdInterface
import com.sollavo.core.ui.ads.OguryFloatingAd
import com.sollavo.v2.presenters.PremiumPodcastPresenter
import com.sollavo.v2.view.NativeAdView
import com.nobexinc.v2.rc.R

class TestActivity : TrackableActivity() {
    var ad : OguryFloatingAd? = null

    private lateinit var showBtn : MaterialButton
    private lateinit var loadBtn216 : MaterialButton
    private lateinit var loadBtn180 : MaterialButton
    private lateinit var adActivityTest : MaterialButton
    private lateinit var activityTest : MaterialButton
    private lateinit var adView : NativeAdView

    override fun getScrollView(): RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        showBtn = findViewById(R.id.showBtn)
        loadBtn216 = findViewById(R.id.loadBtn216)
        loadBtn180 = findViewById(R.id.loadBtn180)
        adActivityTest = findViewById(R.id.adActivityTest)
        activityTest = findViewById(R.id.activityTest)
        adView = findViewById(R.id.adView)

        // featureAds may be null, and the native ad view is only attached and asked to fetch when
        // it is present.
        val clientAds = SollavoDataStore.getInstance().clientFeatures.featureAds
        clientAds?.let {
            adView.attachAdsModel(it)
            adView.fetchAd()
        }

        // Only the loaded and closed callbacks do anything; every other event is ignored.
        ad = OguryFloatingAd(this, object : AdLifecycleCallback{
            override fun onAdDisplayed() = Unit
            override fun onAdClosed() {
                showBtn.backgroundTintList = ContextCompat.getColorStateList(this@TestActivity, R.color.accent)
            }

            override fun onAdLoaded() {
                showBtn.backgroundTintList = ContextCompat.getColorStateList(this@TestActivity, R.color.green)
            }

            override fun onAdClicked() = Unit
            override fun onAdImpression() = Unit
            override fun onAdFailedToLoad(
                adType: InterstitialAdInterface.AdType,
                errorCode: Int,
                errMessage: String?
            ) = Unit

            override fun onError(errorCode: Int, errMessage: String?) = Unit
        })

        // Passed as is, null included, unlike the native ad view above.
        ad?.setupWithAdsModel(clientAds)

        // Both load buttons run the same steps and differ only in the flag given to calculateSize;
        // the tint is reset to accent first, so green again means the new load finished.
        loadBtn180.setOnClickListener {
            showBtn.backgroundTintList = ContextCompat.getColorStateList(this, R.color.accent)
            ad?.apply {
                calculateSize(false)
                load()
            }
        }
        loadBtn216.setOnClickListener {
            showBtn.backgroundTintList = ContextCompat.getColorStateList(this, R.color.accent)
            ad?.apply {
                calculateSize(true)
                load()
            }
        }
        showBtn.setOnClickListener {
            // Shows the floating ad in this activity; whether it is loaded is not checked here and
            // is only signalled by the tint.
            ad?.showWithRecycler(false, this@TestActivity, null)
        }

        adActivityTest.setOnClickListener {
            // Opens the preroll image screen with a duration and an image URL passed under literal
            // keys.
            val intent = Intent(this, PrerollImageActivity::class.java).apply {
                putExtra("PREROLL_DURATION_KEY", 10)
                putExtra("PREROLL_IMAGE_URL_KEY", "https://static.toiimg.com/thumb/72975551.cms?width=680&height=512&imgsize=881753")
            }
            startActivity(intent)
        }
        activityTest.setOnClickListener {
            val intent = Intent(
                this,
                PremiumPodcastsActivity::class.java
            )
            // Title and description use the keys defined on PremiumPodcastPresenter.
            intent.putExtra(PremiumPodcastPresenter.PREMIUM_TITLE_KEY, "TEST NAME")
            intent.putExtra(PremiumPodcastPresenter.PREMIUM_DESCRIPTION_KEY, "TEST DESCRIPTION")
            startActivity(intent)
        }
    }
}
