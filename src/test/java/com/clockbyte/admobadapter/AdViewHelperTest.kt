/*
 * Robolectric tests of AdViewHelper's binding. They inflate the app's native ad layouts, bind
 * hand-built Google ads or Facebook NativeAd objects, and check which child views end up visible,
 * hidden or filled. Each Google test binds twice into the same view, so it also shows that the
 * second bind resets the visibility set by the first.
 */
package com.clockbyte.admobadapter

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.nobexinc.v2.rc.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdViewHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun googleView() =
        LayoutInflater.from(context).inflate(R.layout.native_ad_google, null) as UnifiedNativeAdView

    /**
     * Sets every optional field: an image, store, price, advertiser and a 4.0 star rating.
     */
    private fun fullAd() = UnifiedNativeAd("Headline", "Body", "Install",
        UnifiedNativeAd.Image(ColorDrawable(0)), "Google Play", "Free", "Advertiser", 4.0)

    /**
     * Leaves the image, price and rating null and lets the caller pick the store.
     */
    private fun bareAd(store: String?) = UnifiedNativeAd("Headline", "Body", "Install", null, store, null, "", null)

    private fun ViewGroup.visibilityOf(id: Int) = findViewById<View>(id).visibility

    @Test
    fun smallAdTogglesOnlyThePlayIconByTheStore() {
        // In small mode (false), only the Play icon follows the store: null hides it and Google
        // Play shows it. The logo and store text stay visible either way.
        val view = googleView()
        AdViewHelper.bindUnifiedView(view, bareAd(null), false)
        assertEquals(View.GONE, view.visibilityOf(R.id.google_play_icon))
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.ivLogo))
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.tvStore))
        AdViewHelper.bindUnifiedView(view, bareAd("Google Play"), false)
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.google_play_icon))
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.ad_root))
        assertEquals("Ad", view.findViewById<TextView>(R.id.default_ad_attribute).text.toString())
    }

    @Test
    fun largeAdHidesWhatTheAdLacks() {
        // In large mode, each of these views is hidden when bareAd lacks its data and shown again
        // after fullAd is bound into the same view.
        val ids = listOf(R.id.ivLogo, R.id.tvStore, R.id.google_play_icon, R.id.tvPrice, R.id.adAdvertiser,
            R.id.appinstall_stars)
        val view = googleView()
        AdViewHelper.bindUnifiedView(view, bareAd(null), true)
        ids.forEach { assertEquals(View.GONE, view.visibilityOf(it)) }
        AdViewHelper.bindUnifiedView(view, fullAd(), true)
        ids.forEach { assertEquals(View.VISIBLE, view.visibilityOf(it)) }
        assertEquals("Advertiser", view.findViewById<TextView>(R.id.adAdvertiser).text.toString())
        assertEquals("Headline", view.findViewById<TextView>(R.id.tvHeader).text.toString())
    }

    @Test
    fun facebookAdKeepsOneAdChoicesAndHidesAMissingCallToAction() {
        val view = LayoutInflater.from(context).inflate(R.layout.native_ad_facebook, null) as ViewGroup
        val choices = view.findViewById<ViewGroup>(R.id.ad_choices_container)
        val unloaded = NativeAd(context, "facebook-native")
        // Binding the same ad twice must leave one child in the AdChoices container, so each bind
        // replaces what the last one added.
        AdViewHelper.bindFacebookNativeAdView(view, unloaded, true)
        AdViewHelper.bindFacebookNativeAdView(view, unloaded, true)
        assertEquals(1, choices.childCount)
        // An ad that never loaded has no call to action, and the button is expected to be
        // INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, view.visibilityOf(R.id.native_ad_call_to_action))
        assertEquals(View.VISIBLE, view.visibility)

        val loaded = NativeAd(context, "facebook-native")
        // The load uses no-op listeners. Idling the main looper lets the load's results be
        // delivered before binding.
        loaded.loadAd(loaded.buildLoadAdConfig().withAdListener(object : AdListener {
            override fun onError(ad: Ad?, error: AdError?) = Unit
            override fun onAdLoaded(ad: Ad?) = Unit
            override fun onAdClicked(ad: Ad?) = Unit
            override fun onLoggingImpression(ad: Ad?) = Unit
        }).build())
        shadowOf(Looper.getMainLooper()).idle()
        AdViewHelper.bindFacebookNativeAdView(view, loaded, true)
        assertEquals(1, choices.childCount)
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.native_ad_call_to_action))
        assertEquals("Install", view.findViewById<TextView>(R.id.native_ad_call_to_action).text.toString())
    }
}
