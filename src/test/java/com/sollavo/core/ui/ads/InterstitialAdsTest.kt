/*
 * Robolectric tests of the Google and Facebook interstitial wrappers through
 * InterstitialAdInterface. A callback records each lifecycle event, so the tests check the exact
 * order of loads, displays and closes. A shown ad is closed by dismissing the latest dialog and
 * running the main looper.
 */
package com.sollavo.core.ui.ads

import android.app.Activity
import android.os.Looper
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.core.models.AdsModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InterstitialAdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    /**
     * Each event appends a short label, so the tests compare the exact sequence; for example, a
     * Facebook load failing with code 1001 adds failed FACEBOOK 1001.
     */
    private val callback = object : AdLifecycleCallback {
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdFailedToLoad(adType: InterstitialAdInterface.AdType, errorCode: Int, errMessage: String?) {
            events += "failed $adType $errorCode"
        }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdClosed() { events += "closed" }
        override fun onError(errorCode: Int, errMessage: String?) { events += "error $errorCode" }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun closeShownAd() {
        // Dismissing the latest dialog and then idling delivers the ad's close to the callback.
        ShadowDialog.getLatestDialog().dismiss()
        idle()
    }

    @Test
    fun googleShowsTheNoVideoUnitWhilePlayingAndReloadsBothAfterClose() {
        val ad: InterstitialAdInterface = GoogleInterstitialAd(activity, callback)
        // Uses the featureAds of whatever client features the store holds by default.
        ad.setupWithAdsModel(SollavoDataStore.getInstance().clientFeatures.featureAds)
        assertTrue(ad.isAdLoading())
        idle()
        // Two loaded events: both the no-video unit and the video unit load at setup.
        assertEquals(listOf("loaded", "loaded"), events)

        assertTrue(ad.showWithRecycler(true, activity, null))
        assertEquals("displayed", events[2])
        // The no-video unit was used up: while playing nothing more can show, otherwise the video unit can.
        assertFalse(ad.showWithRecycler(true, activity, null))
        closeShownAd()
        assertTrue("closed" in events)
        assertTrue(ad.isAdLoaded())
        // After the close both units reload: not playing shows one, and playing still shows the
        // other.
        assertTrue(ad.showWithRecycler(false, activity, null))
        assertTrue(ad.showWithRecycler(true, activity, null))
    }

    @Test
    fun facebookUsesTheFallbackPlacementAndReloadsAfterDismissal() {
        val model = AdsModel(JSONObject("""{"interstitialUnitId": "", "facebookInterstitialAd": "fallback"}"""))
        val primary: InterstitialAdInterface = FacebookInterstitialAd(activity, callback)
        primary.setupWithAdsModel(model)
        idle()
        // The primary wrapper's load fails with code 1001, so it has nothing to show.
        assertEquals(listOf("failed FACEBOOK 1001"), events)
        assertFalse(primary.showWithRecycler(false, activity, null))

        events.clear()
        // The third argument, true, makes the wrapper use the fallback placement from the same
        // model.
        val fallback: InterstitialAdInterface = FacebookInterstitialAd(activity, callback, true)
        fallback.setupWithAdsModel(model)
        assertTrue(fallback.isAdLoading())
        idle()
        assertEquals(listOf("loaded"), events)
        assertTrue(fallback.showWithRecycler(false, activity, null))
        assertTrue(fallback.isAdShowing())
        closeShownAd()
        // A close is followed by a new load, so the wrapper is ready to show again right after
        // dismissal.
        assertEquals(listOf("loaded", "displayed", "impression", "closed", "loaded"), events)
        assertFalse(fallback.isAdShowing())
        assertTrue(fallback.isAdLoaded())
    }
}
