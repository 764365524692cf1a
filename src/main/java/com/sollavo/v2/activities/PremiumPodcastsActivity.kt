/*
 * Shows the title and description passed as intent extras under the presenter's keys.
 */
package com.sollavo.v2.activities

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nobexinc.v2.rc.R
import com.sollavo.v2.presenters.PremiumPodcastPresenter

/**
 * Premium podcasts screen: shows the title and description it is given.
 */
class PremiumPodcastsActivity : TrackableActivity() {
    /**
     * Null: this screen has no scrolling list.
     */
    override fun getScrollView(): RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_podcasts)
        // A missing extra leaves the text view empty.
        findViewById<TextView>(R.id.premiumTitle).text =
            intent.getStringExtra(PremiumPodcastPresenter.PREMIUM_TITLE_KEY)
        findViewById<TextView>(R.id.premiumDescription).text =
            intent.getStringExtra(PremiumPodcastPresenter.PREMIUM_DESCRIPTION_KEY)
    }
}
