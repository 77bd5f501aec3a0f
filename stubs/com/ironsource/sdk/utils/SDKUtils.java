// Stand-in for the ironSource SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.ironsource.sdk.utils;

public final class SDKUtils {
    private SDKUtils() {
    }

    public static String getSDKVersion() {
        return "7.1.0-standin";
    }
}
