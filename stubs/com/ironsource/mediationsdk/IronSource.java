// Stand-in for the ironSource SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();
    private static boolean nextLoadNoFill;
    private static int clicksOnNextShow;

    private IronSource() {
    }

    public static void onResume(Activity activity) {
    }

    public static void setMediationType(String mediationType) {
    }

    /**
     * Only empties both ready sets, so ads loaded before a repeated start can no longer be shown;
     * the app key and ad units are ignored and nothing connects, whereas the real SDK starts its
     * demand-only session here.
     */
    public static synchronized void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        readyInterstitials.clear();
        readyRewarded.clear();
    }

    public static synchronized void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static synchronized void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    /**
     * Consent is dropped in this stub, unlike ironSource, which records it for ad requests.
     */
    public static void setConsent(boolean consent) {
    }

    /** Answers later, on the main thread: ready, or load failed with no fill (509). */
    public static void loadISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener listener;
        boolean fill;
        synchronized (IronSource.class) {
            listener = interstitialListener;
            fill = takeFill();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                synchronized (IronSource.class) {
                    readyInterstitials.add(instanceId);
                }
                listener.onInterstitialAdReady(instanceId);
            } else {
                listener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(509, "No fill"));
            }
        });
    }

    /** Answers later, on the main thread: loaded, or load failed with no fill (509). */
    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener;
        boolean fill;
        synchronized (IronSource.class) {
            listener = rewardedListener;
            fill = takeFill();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                synchronized (IronSource.class) {
                    readyRewarded.add(instanceId);
                }
                listener.onRewardedVideoAdLoadSuccess(instanceId);
            } else {
                listener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(509, "No fill"));
            }
        });
    }

    public static synchronized boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    /** Shows once, answering on the main thread: opened, clicked if asked for, then closed. */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener listener;
        int clicks;
        synchronized (IronSource.class) {
            // Showing an instance that is not ready returns silently in this stub, with no
            // show-failed callback, which ironSource sends in that case.
            if (!readyInterstitials.remove(instanceId)) {
                return;
            }
            listener = interstitialListener;
            clicks = takeClicks();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialAdOpened(instanceId);
            for (int i = 0; i < clicks; i++) {
                listener.onInterstitialAdClicked(instanceId);
            }
            listener.onInterstitialAdClosed(instanceId);
        });
    }

    /** Shows once, answering on the main thread: opened, clicked if asked for, rewarded, then closed. */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener;
        int clicks;
        synchronized (IronSource.class) {
            if (!readyRewarded.remove(instanceId)) {
                return;
            }
            listener = rewardedListener;
            clicks = takeClicks();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardedVideoAdOpened(instanceId);
            for (int i = 0; i < clicks; i++) {
                listener.onRewardedVideoAdClicked(instanceId);
            }
            listener.onRewardedVideoAdRewarded(instanceId);
            listener.onRewardedVideoAdClosed(instanceId);
        });
    }

    /** Stand-in control: the next load answers no fill, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next show reports this many clicks. */
    public static synchronized void setClicksOnNextShow(int clicks) {
        clicksOnNextShow = clicks;
    }

    private static boolean takeFill() {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return !noFill;
    }

    private static int takeClicks() {
        int clicks = clicksOnNextShow;
        clicksOnNextShow = 0;
        return clicks;
    }
}
