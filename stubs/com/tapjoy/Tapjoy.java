// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static String sdkKey;
    private static boolean connected;
    private static boolean nextLoadNoFill;
    private static boolean clickOnNextShow;

    private Tapjoy() {
    }

    /** Connects later, on the main thread, as the SDK's own start does, and tells the listener. */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> options, TJConnectListener listener) {
        // Always succeeds, whatever the key; the SDK calls onConnectFailure when it cannot
        // connect.
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (Tapjoy.class) {
                Tapjoy.sdkKey = sdkKey;
                connected = true;
            }
            listener.onConnectSuccess();
        });
        return true;
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    public static String getVersion() {
        return "12.10.0-standin";
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static synchronized String getUserToken() {
        return "token:" + sdkKey;
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    /** Stand-in control: the next content request fails with no fill, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next show is clicked once between shown and dismissed. */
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
