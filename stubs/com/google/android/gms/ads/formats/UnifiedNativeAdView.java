/*
 * Stand-in for Google Mobile Ads' legacy API (ad services are not rebuilt): only the members this
 * app calls. The layout a native ad is bound into; setNativeAd shows a plain
 * placeholder picture in its media view.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setStarRatingView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setStoreView(View view) {
    }

    public void setPriceView(View view) {
    }

    public void setAdvertiserView(View view) {
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        ImageView picture = new ImageView(getContext());
        picture.setBackgroundColor(Color.LTGRAY);
        mediaView.removeAllViews();
        mediaView.addView(picture);
    }
}
