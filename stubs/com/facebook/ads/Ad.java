/*
 * Stand-in for Facebook Audience Network (ad services are not rebuilt): only the members this app
 * calls. An ad of any format.
 */
package com.facebook.ads;

public interface Ad {
}
