// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean nextLoadNoFill;
    private static boolean clickOnNextShow;

    private MobileAds() {
    }

    public static String getVersionString() {
        return "19.0.0-standin";
    }

    public static synchronized void initialize(Context context, String appId) {
        MobileAds.appId = appId;
    }

    /**
     * Muting is ignored here; the SDK applies it to ads' audio.
     */
    public static void setAppMuted(boolean muted) {
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Stand-in control: the next load of any format answers no fill, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next interstitial show also reports that the user left the app on a click. */
    public static synchronized void setClickOnNextShow(boolean click) {
        clickOnNextShow = click;
    }

    /** Stand-in: uses up the no-fill flag and tells whether a load is filled. */
    public static synchronized boolean takeFill() {
        boolean noFill = nextLoadNoFill || appId == null;
        nextLoadNoFill = false;
        return !noFill;
    }

    /** Stand-in: uses up the click flag. */
    public static synchronized boolean takeClick() {
        boolean click = clickOnNextShow;
        clickOnNextShow = false;
        return click;
    }
}
