/*
 * Reads the client features JSON once, in the constructor, with opt getters, so a missing key
 * gives false for a flag, an empty string for the SDK key and null for a nested object.
 * ExoplayerSettings instead keeps its JSON object and reads each value again on every call.
 */
package com.sollavo.core.models;

import org.json.JSONObject;

/**
 * The features the app's client is set up with: player buffers, the audio SDK, HTTP/2 use, the
 * ads and which player plays.
 */
public class ClientFeaturesModel {
    private final ExoplayerSettings exoplayerSettings;
    private final boolean audioSDKAvailable;
    private final String audioSdkKey;
    private final boolean excludeHttp2;
    private final boolean nativePlayer;
    private final AdsModel featureAds;

    public ClientFeaturesModel(JSONObject json) {
        JSONObject settings = json.optJSONObject("exoplayerSettings");
        // Null when "exoplayerSettings" is missing or not an object, so callers must check before
        // reading sizes.
        exoplayerSettings = settings == null ? null : new ExoplayerSettings(settings);
        // The JSON key is "audioSdkEnabled", not the field's name.
        audioSDKAvailable = json.optBoolean("audioSdkEnabled");
        audioSdkKey = json.optString("audioSdkKey");
        excludeHttp2 = json.optBoolean("excludeHttp2");
        nativePlayer = json.optBoolean("nativePlayer");
        JSONObject ads = json.optJSONObject("featureAds");
        featureAds = ads == null ? null : new AdsModel(ads);
    }

    public ExoplayerSettings getExoplayerSettings() {
        return exoplayerSettings;
    }

    public boolean isAudioSDKAvailable() {
        return audioSDKAvailable;
    }

    public String getAudioSdkKey() {
        return audioSdkKey;
    }

    public boolean isExcludeHttp2() {
        return excludeHttp2;
    }

    /** True when the shows play through Android's MediaPlayer instead of ExoPlayer. */
    public boolean isNativePlayer() {
        return nativePlayer;
    }

    public AdsModel getFeatureAds() {
        return featureAds;
    }

    /** ExoPlayer's buffer and allocation sizes; 0 keeps the player's own value. */
    public static class ExoplayerSettings {
        private final JSONObject json;

        /**
         * Package-private; in the shown code only the constructor above builds settings.
         */
        ExoplayerSettings(JSONObject json) {
            this.json = json;
        }

        public int getExoMinBufferMs() {
            // optInt gives 0 when the key is missing or not a number, the value that keeps the
            // player's own size.
            return json.optInt("minBufferMs");
        }

        public int getExoMaxBufferMs() {
            return json.optInt("maxBufferMs");
        }

        public int getExoBufferForPlaybackMs() {
            return json.optInt("bufferForPlaybackMs");
        }

        public int getExoBufferForPlaybackAfterRebufferMs() {
            return json.optInt("bufferForPlaybackAfterRebufferMs");
        }

        public int getExoIndividualAllocationSize() {
            return json.optInt("individualAllocationSize");
        }

        public int getExoInitialAllocationCount() {
            return json.optInt("initialAllocationCount");
        }
    }
}
