/*
 * Stand-in for Facebook Audience Network (ad services are not rebuilt): only the members this app
 * calls.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
