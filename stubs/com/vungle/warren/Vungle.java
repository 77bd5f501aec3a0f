// Stand-in for the Vungle SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static final Set<String> loadedPlacements = new HashSet<>();
    private static Context context;
    private static boolean nextLoadNoFill;
    private static boolean clickOnNextShow;

    private Vungle() {
    }

    /** Starts later, on the main thread, as the SDK's own start does, and tells the callback. */
    public static void init(String appId, Context context, InitCallback callback) {
        // Ignores the app id and never calls onError, unlike the Vungle SDK, which can fail to
        // start.
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (Vungle.class) {
                Vungle.context = context;
            }
            callback.onSuccess();
        });
    }

    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
    }

    /** Answers at once: loaded, or no fill when a run asked for it. */
    public static void loadAd(String placementId, LoadAdCallback callback) {
        if (takeFill(placementId)) {
            callback.onAdLoad(placementId);
        } else {
            callback.onError(placementId, new VungleException(1, "No fill for " + placementId));
        }
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    /**
     * Plays once, answering on the main thread: started, viewed, clicked if asked for, rewarded,
     * then ended.
     */
    public static void playAd(String placementId, AdConfig adConfig, PlayAdCallback callback) {
        // Ignores adConfig and shows nothing on screen.
        boolean click;
        synchronized (Vungle.class) {
            loadedPlacements.remove(placementId);
            click = clickOnNextShow;
            clickOnNextShow = false;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            if (click) {
                callback.onAdClick(placementId);
            }
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, click);
            callback.onAdEnd(placementId);
        });
    }

    /** Stand-in control: the next load answers no fill, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next play is clicked once. */
    public static synchronized void setClickOnNextShow(boolean click) {
        clickOnNextShow = click;
    }

    /** Uses up the no-fill flag and tells whether the placement's load fills. */
    static synchronized boolean takeFill(String placementId) {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        if (noFill || context == null) {
            return false;
        }
        loadedPlacements.add(placementId);
        return true;
    }

    static synchronized Context getContext() {
        return context;
    }

    static synchronized boolean takeLoaded(String placementId) {
        return loadedPlacements.remove(placementId);
    }
}
