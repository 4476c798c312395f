// Stand-in for Google Mobile Ads' AdRequest and its Builder: collects test device ids only.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final Set<String> mTestDevices;

    private AdRequest(Builder builder) {
        mTestDevices = builder.mTestDevices;
    }

    public static final class Builder {

        private final Set<String> mTestDevices = new HashSet<String>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
