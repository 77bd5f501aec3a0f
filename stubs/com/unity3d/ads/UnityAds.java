// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {
    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        DISABLED,
        WAITING,
        NO_FILL
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    /**
     * Has no constants here, unlike the SDK's enum, which lists error kinds such as
     * NOT_INITIALIZED.
     */
    public enum UnityAdsError {
    }

    /** The game's placements, as its dashboard lists them: a run gives them (setPlacements). */
    private static volatile String[] placements = {};

    private static final List<IUnityAdsExtendedListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<String, PlacementState> states = new ConcurrentHashMap<>();
    private static boolean nextLoadNoFill;
    private static int clicksOnNextShow;

    private UnityAds() {
    }

    public static String getVersion() {
        return "3.7.5-standin";
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Starts a session and loads each of the game's placements; their states reach the listeners
     * on the main thread.
     */
    public static void initialize(Activity activity, String gameId, boolean testMode) {
        // Drops listeners added before this call, unlike the SDK, which keeps them; add listeners
        // after initialize here.
        listeners.clear();
        states.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String placementId : placements) {
                load(placementId);
            }
        });
    }

    /** Loads the placement's next ad: ready, or no fill until its next load. */
    private static void load(String placementId) {
        PlacementState state = takeFill() ? PlacementState.READY : PlacementState.NO_FILL;
        PlacementState oldState = states.put(placementId, state);
        for (IUnityAdsExtendedListener listener : listeners) {
            listener.onUnityAdsPlacementStateChanged(placementId, oldState == null ? PlacementState.WAITING : oldState, state);
            if (state == PlacementState.READY) {
                listener.onUnityAdsReady(placementId);
            }
        }
    }

    public static void addListener(IUnityAdsExtendedListener listener) {
        listeners.add(listener);
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static boolean isReady(String placementId) {
        return states.get(placementId) == PlacementState.READY;
    }

    /**
     * Shows the placement's ad, answering on the main thread: started, clicked if asked for, then
     * finished as completed; then the placement loads its next ad.
     */
    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        int clicks;
        synchronized (UnityAds.class) {
            clicks = clicksOnNextShow;
            clicksOnNextShow = 0;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsExtendedListener listener : listeners) {
                listener.onUnityAdsStart(placementId);
                for (int i = 0; i < clicks; i++) {
                    listener.onUnityAdsClick(placementId);
                }
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
            load(placementId);
        });
    }

    /** Stand-in control: the game's placements, as its dashboard would list them; give them before the start. */
    public static void setPlacements(String... placementIds) {
        placements = placementIds.clone();
    }

    /** Stand-in control: the next placement load answers no fill, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next show reports this many clicks. */
    public static synchronized void setClicksOnNextShow(int clicks) {
        clicksOnNextShow = clicks;
    }

    private static synchronized boolean takeFill() {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return !noFill;
    }
}
