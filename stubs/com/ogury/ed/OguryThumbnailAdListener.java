/*
 * Stand-in for Ogury's SDK (ad services are not rebuilt): the thumbnail ad's callbacks.
 */
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryThumbnailAdListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(OguryError error);
}
