/*
 * Stand-in for Google Mobile Ads' legacy API (ad services are not rebuilt): only the members this
 * app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request without an ad unit. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
