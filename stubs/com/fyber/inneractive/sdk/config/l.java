// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.inneractive.sdk.config;

/** Whether the SDK is told to hide the advertising id. */
public class l {

    private static volatile boolean hideAdvertisingId;

    public static boolean b() {
        return hideAdvertisingId;
    }

    /** Stand-in control: makes b() answer true. */
    public static void setHideAdvertisingId(boolean hide) {
        hideAdvertisingId = hide;
    }
}
