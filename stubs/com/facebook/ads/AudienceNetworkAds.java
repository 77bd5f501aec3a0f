// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean nextLoadNoFill;
    private static boolean clickOnNextShow;

    private AudienceNetworkAds() {
    }

    /**
     * Does nothing here; Audience Network starts its SDK.
     */
    public static void initialize(Context context) {
    }

    /** Stand-in control: the next load answers no fill, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next interstitial or rewarded show is clicked once. */
    public static synchronized void setClickOnNextShow(boolean click) {
        clickOnNextShow = click;
    }

    static synchronized boolean takeNoFill() {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return noFill;
    }

    static synchronized boolean takeClick() {
        boolean click = clickOnNextShow;
        clickOnNextShow = false;
        return click;
    }
}
