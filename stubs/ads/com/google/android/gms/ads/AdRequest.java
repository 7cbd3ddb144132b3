/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest). No ad is ever
 * requested with it, so the test devices it is given are not kept.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
