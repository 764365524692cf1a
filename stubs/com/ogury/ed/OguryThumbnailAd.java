/*
 * Stand-in for Ogury's SDK (ad services are not rebuilt). A load with an ad unit reports loaded
 * on the main looper; an empty unit reports an error. show() floats a plain placeholder of the
 * loaded size over the activity and reports displayed; a tap on it closes it and reports closed.
 */
package com.ogury.ed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ogury.core.OguryError;

public class OguryThumbnailAd {
    public static final int NO_AD_UNIT = 2008;

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OguryThumbnailAdListener listener;
    private boolean loaded;
    private int width;
    private int height;

    public OguryThumbnailAd(android.content.Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(OguryThumbnailAdListener listener) {
        this.listener = listener;
    }

    public void load(int maxWidth, int maxHeight) {
        main.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdError(new OguryError(NO_AD_UNIT, "No ad unit"));
                return;
            }
            width = maxWidth;
            height = maxHeight;
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        loaded = false;
        View shown = new View(activity);
        shown.setBackgroundColor(Color.DKGRAY);
        shown.setOnClickListener(v -> close(v));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(shown, new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.END));
        listener.onAdDisplayed();
    }

    private void close(View shown) {
        ((ViewGroup) shown.getParent()).removeView(shown);
        listener.onAdClosed();
    }
}
