// Stand-in for the ads SDK's AdRequest (the SDK is not served here); only the members that
// AdManager calls. Nothing is requested from a network.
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
