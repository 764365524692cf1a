/*
 * Starts a background thread that downloads and decodes the image and hands a non-null bitmap to
 * the UI thread, while a main-looper Handler separately schedules finish. Neither waits for the
 * other, so the screen can close before the image appears.
 */
package com.sollavo.v2.activities

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.nobexinc.v2.rc.R
import com.sollavo.core.utils.Logger
import java.net.URL

/**
 * Preroll screen: shows the image at PREROLL_IMAGE_URL_KEY for PREROLL_DURATION_KEY seconds, then
 * closes. The placeholder stays until the image has loaded, and when it can't.
 */
class PrerollImageActivity : TrackableActivity() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one Runnable instance so onDestroy can remove exactly the close that onCreate
     * posted.
     */
    private val close = Runnable { finish() }

    override fun getScrollView(): RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preroll_image)
        val image = findViewById<ImageView>(R.id.prerollImage)
        val url = intent.getStringExtra(PREROLL_IMAGE_URL_KEY)
        Thread {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                if (bitmap != null) runOnUiThread { image.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                Logger.logE("$TAG: cannot load $url", e)
            }
        }.start()
        // The duration is in seconds and is multiplied by a Long, so 5 gives a 5000 ms delay. A
        // missing extra gives 0, and the screen closes as soon as the main looper runs the close.
        handler.postDelayed(close, intent.getIntExtra(PREROLL_DURATION_KEY, 0) * 1000L)
    }

    override fun onDestroy() {
        // An early destroy, such as back or a configuration change, would otherwise leave a queued
        // finish for this instance.
        handler.removeCallbacks(close)
        super.onDestroy()
    }

    companion object {
        const val TAG = "PREROLL"
        const val PREROLL_DURATION_KEY = "PREROLL_DURATION_KEY"
        const val PREROLL_IMAGE_URL_KEY = "PREROLL_IMAGE_URL_KEY"
    }
}
