/*
 * Stand-in for Google Mobile Ads' legacy API (ad services are not rebuilt): only the members this
 * app calls. A native ad's content.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Holds a native ad's fields as passed to its public constructor and returns them unchanged,
 * whereas Google's UnifiedNativeAd is an abstract class whose instances the SDK supplies.
 */
public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final String store;
    private final String price;
    private final String advertiser;
    private final Double starRating;

    public UnifiedNativeAd(String headline, String body, String callToAction, Image icon, String store,
                           String price, String advertiser, Double starRating) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.store = store;
        this.price = price;
        this.advertiser = advertiser;
        this.starRating = starRating;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public String getStore() {
        return store;
    }

    public String getPrice() {
        return price;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public Double getStarRating() {
        return starRating;
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
