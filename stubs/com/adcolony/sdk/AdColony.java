// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    private static Application application;
    private static String appId;
    private static final Set<String> zoneIds = new HashSet<>();
    private static AdColonyAppOptions appOptions;
    private static AdColonyRewardListener rewardListener;
    private static boolean nextLoadNoFill;
    private static int clicksOnNextShow;

    private AdColony() {
    }

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return configure(activity.getApplication(), options, appId, zoneIds);
    }

    /**
     * Only records its arguments and returns true, without any of the SDK's start-up work; later
     * requests are filled only for the zone ids passed to the latest call.
     */
    public static synchronized boolean configure(Application application, AdColonyAppOptions options, String appId,
            String... zoneIds) {
        AdColony.application = application;
        AdColony.appId = appId;
        AdColony.appOptions = options;
        AdColony.zoneIds.clear();
        if (zoneIds != null) {
            AdColony.zoneIds.addAll(Arrays.asList(zoneIds));
        }
        return true;
    }

    public static String getSDKVersion() {
        return "4.8.0-standin";
    }

    /**
     * Gives text built from the app id, or empty before configure, instead of the signals the SDK
     * collects.
     */
    public static synchronized String collectSignals() {
        return appId == null ? "" : "signals:" + appId;
    }

    /**
     * Calls the listener back on the calling thread before returning, whereas the SDK requests ads
     * over the network and answers later.
     */
    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size,
            AdColonyAdOptions options) {
        Application context;
        boolean fill;
        synchronized (AdColony.class) {
            context = application;
            fill = takeFill(zoneId);
        }
        if (!fill) {
            listener.onRequestNotFilled(new AdColonyZone());
            return false;
        }
        AdColonyAdView view = new AdColonyAdView(context, size);
        view.setListener(listener);
        listener.onRequestFilled(view);
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener,
            AdColonyAdOptions options) {
        boolean fill;
        synchronized (AdColony.class) {
            fill = takeFill(zoneId);
        }
        if (!fill) {
            listener.onRequestNotFilled(new AdColonyZone());
            return false;
        }
        listener.onRequestFilled(new AdColonyInterstitial(listener));
        return true;
    }

    public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static synchronized boolean removeRewardListener() {
        rewardListener = null;
        return true;
    }

    public static synchronized AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static synchronized boolean setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
        return true;
    }

    /** Stand-in control: the next request answers not filled, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next interstitial show calls onClicked this many times between opened and closed. */
    public static synchronized void setClicksOnNextShow(int clicks) {
        clicksOnNextShow = clicks;
    }

    static synchronized AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    static synchronized int takeClicksOnNextShow() {
        int clicks = clicksOnNextShow;
        clicksOnNextShow = 0;
        return clicks;
    }

    /** Uses up the no-fill flag and tells whether a request for this zone is filled. */
    private static boolean takeFill(String zoneId) {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return !noFill && appId != null && zoneIds.contains(zoneId);
    }
}
