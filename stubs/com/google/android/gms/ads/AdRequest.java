// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        /**
         * Drops every setting, unlike the SDK's builder.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
