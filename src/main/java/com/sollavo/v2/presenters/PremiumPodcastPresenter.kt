package com.sollavo.v2.presenters

/**
 * The premium podcasts screen's extras.
 */
class PremiumPodcastPresenter {
    companion object {
        const val PREMIUM_TITLE_KEY = "PREMIUM_TITLE_KEY"
        const val PREMIUM_DESCRIPTION_KEY = "PREMIUM_DESCRIPTION_KEY"
    }
}
