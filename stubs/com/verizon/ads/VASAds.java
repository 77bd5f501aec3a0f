// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads;

public class VASAds {
    private static final ActivityStateManager activityStateManager = new ActivityStateManager();
    private static boolean nextLoadNoFill;
    private static boolean clickOnNextShow;

    private VASAds() {
    }

    public static void setLogLevel(int level) {
    }

    public static ActivityStateManager getActivityStateManager() {
        return activityStateManager;
    }

    /** Stand-in control: the next interstitial or inline load answers no fill, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next interstitial show is clicked once between shown and closed. */
    public static synchronized void setClickOnNextShow(boolean click) {
        clickOnNextShow = click;
    }

    /** Uses up the no-fill flag. */
    public static synchronized boolean takeNoFill() {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return noFill;
    }

    /** Uses up the click flag. */
    public static synchronized boolean takeClick() {
        boolean click = clickOnNextShow;
        clickOnNextShow = false;
        return click;
    }
}
