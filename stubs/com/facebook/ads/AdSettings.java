/*
 * Stand-in for Facebook Audience Network (ad services are not rebuilt): only the members this app
 * calls. Keeps the test devices' hashes.
 */
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> TEST_DEVICES = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        TEST_DEVICES.add(deviceIdHash);
    }
}
