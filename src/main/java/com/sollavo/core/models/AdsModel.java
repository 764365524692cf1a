package com.sollavo.core.models;

import org.json.JSONObject;

/**
 * The ad units and placements the app's ads load.
 */
public class AdsModel {
    private final JSONObject json;

    public AdsModel(JSONObject json) {
        this.json = json;
    }

    /** Google's interstitial unit with video; Facebook's placement when it is not the fallback. */
    public String getInterstitialUnitId() {
        return json.optString("interstitialUnitId");
    }

    /** Google's interstitial unit without video, shown while audio plays. */
    public String getInterstitialNoVideo() {
        return json.optString("interstitialNoVideo");
    }

    /** Facebook's fallback interstitial placement. */
    public String getFacebookInterstitialAd() {
        return json.optString("facebookInterstitialAd");
    }

    /** Google's unified native ad unit. */
    public String getNativeUnitId() {
        return json.optString("nativeUnitId");
    }

    /** Facebook's native ad placement, loaded when Google's native ad fails. */
    public String getFacebookNativeAd() {
        return json.optString("facebookNativeAd");
    }

    /** Ogury's floating (thumbnail) ad unit. */
    public String getFloatingAdId() {
        return json.optString("floatingAdId");
    }
}
