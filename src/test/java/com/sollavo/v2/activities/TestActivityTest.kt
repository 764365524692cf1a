/*
 * Robolectric tests of the ad test screen and the preroll and premium screens it opens. The ad
 * loads used here answer through tasks posted to the main looper, so the tests call idle() to let
 * results arrive before checking views. Client features live in the SollavoDataStore singleton,
 * which one test changes and the @After hook clears. The preroll tests check the close timing
 * against a URL that cannot load, and check the image against a PNG served by a JDK HttpServer.
 */
package com.sollavo.v2.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.button.MaterialButton
import com.nobexinc.v2.rc.R
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.core.models.ClientFeaturesModel
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    /**
     * Each call builds a new activity, so a test can rebuild after changing client features.
     */
    private fun screen() = Robolectric.buildActivity(TestActivity::class.java).setup().get()

    /**
     * With the default 0 it only runs tasks already due, such as posted load results, without
     * moving the clock.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The store is process-wide, so clearing it keeps one test's features from reaching the next.
     */
    @After
    fun defaultFeatures() = SollavoDataStore.getInstance().setClientFeatures(null)

    @Test
    fun floatingAdLoadsAtTheChosenSizeIsShownAndClosed() {
        val activity = screen()
        val showBtn = activity.findViewById<MaterialButton>(R.id.showBtn)
        val green = ContextCompat.getColor(activity, R.color.green)
        val accent = ContextCompat.getColor(activity, R.color.accent)
        // Sizes are chosen in dp and checked in pixels: at density 1.0, 216 dp gives 216 px; at
        // 1.5 it gives 324.
        val density = activity.resources.displayMetrics.density

        // The show button turns accent as soon as a load starts and turns green only once the
        // posted load result has run.
        activity.findViewById<View>(R.id.loadBtn216).performClick()
        assertEquals(accent, showBtn.backgroundTintList!!.defaultColor)
        idle()
        assertEquals((216 * density).toInt(), activity.ad!!.size)
        assertEquals(green, showBtn.backgroundTintList!!.defaultColor)
        activity.findViewById<View>(R.id.loadBtn180).performClick()
        idle()
        assertEquals((180 * density).toInt(), activity.ad!!.size)
        assertEquals(green, showBtn.backgroundTintList!!.defaultColor)

        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        showBtn.performClick()
        assertTrue(activity.ad!!.isAdShowing())
        // The shown ad is taken to be the last child added to the content frame, sized to the last
        // load's 180 dp.
        val floating = content.getChildAt(content.childCount - 1)
        assertEquals((180 * density).toInt(), floating.layoutParams.width)
        floating.performClick()
        assertEquals(accent, showBtn.backgroundTintList!!.defaultColor)
        assertFalse(activity.ad!!.isAdShowing())
    }

    @Test
    fun nativeAdIsGooglesOrFacebooksWhenGooglesFails() {
        var adView = screen().findViewById<ViewGroup>(R.id.adView)
        idle()
        val google = adView.getChildAt(0) as UnifiedNativeAdView
        assertEquals(View.VISIBLE, google.findViewById<View>(R.id.ad_root).visibility)
        assertEquals("Placeholder ad", google.findViewById<TextView>(R.id.tvHeader).text.toString())

        // An empty native unit makes the Google load fail, so the Facebook placement is used
        // instead.
        SollavoDataStore.getInstance().setClientFeatures(ClientFeaturesModel(JSONObject(
            """{"featureAds": {"nativeUnitId": "", "facebookNativeAd": "facebook-native"}}""")))
        adView = screen().findViewById(R.id.adView)
        // A second idle gives the Facebook load, which starts only after the Google failure, time
        // to report.
        idle()
        idle()
        val facebook = adView.getChildAt(0)
        assertEquals(View.VISIBLE, facebook.visibility)
        assertEquals("Placeholder advertiser", facebook.findViewById<TextView>(R.id.native_ad_title).text.toString())
    }

    @Test
    fun buttonsOpenThePrerollAndPremiumScreens() {
        val activity = screen()
        activity.findViewById<View>(R.id.adActivityTest).performClick()
        // nextStartedActivity removes the intent it returns, so the later call gets only the
        // premium screen's intent.
        val preroll = shadowOf(activity).nextStartedActivity
        assertEquals(PrerollImageActivity::class.java.name, preroll.component!!.className)
        // The default 0 makes a missing extra fail this check.
        assertEquals(10, preroll.getIntExtra(PrerollImageActivity.PREROLL_DURATION_KEY, 0))

        // An image that can't be loaded leaves the placeholder, and the screen still closes on time.
        preroll.putExtra(PrerollImageActivity.PREROLL_IMAGE_URL_KEY, "http://127.0.0.1:9/none.png")
        val prerollScreen = Robolectric.buildActivity(PrerollImageActivity::class.java, preroll).setup().get()
        // With a duration of 10, 9.9 s of looper time is too early and 10.1 s is enough. That pins
        // the close to 10 s within 0.1 s, whether or not the image loads.
        idle(9_900)
        assertFalse(prerollScreen.isFinishing)
        idle(200)
        assertTrue(prerollScreen.isFinishing)
        // The view keeps its placeholder, since the failed fetch set no bitmap.
        assertFalse(prerollScreen.findViewById<ImageView>(R.id.prerollImage).drawable is BitmapDrawable)

        activity.findViewById<View>(R.id.activityTest).performClick()
        val premium = Robolectric.buildActivity(PremiumPodcastsActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("TEST NAME", premium.findViewById<TextView>(R.id.premiumTitle).text.toString())
        assertEquals("TEST DESCRIPTION", premium.findViewById<TextView>(R.id.premiumDescription).text.toString())
    }

    @Test
    fun prerollShowsTheImageAtTheUrl() {
        // A 4x4 PNG built in memory. The width read back at the end shows that this image was
        // displayed rather than the placeholder.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Port 0 binds a free loopback port, which the URL reads back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/preroll.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val intent = Intent().putExtra(PrerollImageActivity.PREROLL_DURATION_KEY, 5)
                .putExtra(PrerollImageActivity.PREROLL_IMAGE_URL_KEY, "http://127.0.0.1:${server.address.port}/preroll.png")
            val image = Robolectric.buildActivity(PrerollImageActivity::class.java, intent).setup().get()
                .findViewById<ImageView>(R.id.prerollImage)
            // The image comes over a real socket, so the loop mixes real sleeps with idle() to run
            // the posted result. On timeout the cast below fails instead of the assert.
            val end = System.currentTimeMillis() + 5_000
            while (image.drawable !is BitmapDrawable && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                idle()
            }
            assertEquals(4, (image.drawable as BitmapDrawable).bitmap.width)
        } finally {
            // stop(0) returns without waiting for open exchanges and runs whether the test passed
            // or failed.
            server.stop(0)
        }
    }
}
