// Stand-in for the Chartboost SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.GDPR;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public enum CBMediation {
        CBMediationFairbid
    }

    public enum CBFramework {
        CBFrameworkUnity,
        CBFrameworkAir,
        CBFrameworkCordova
    }

    private static ChartboostDelegate delegate;
    private static boolean started;
    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static final Set<String> cachedRewardedVideos = new HashSet<>();
    private static boolean nextLoadNoFill;
    private static boolean clickOnNextShow;

    private Chartboost() {
    }

    public static String getSDKVersion() {
        return "8.0.0-standin";
    }

    public static synchronized void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    /** Starts, and tells the delegate on the main thread that it has. */
    public static void startWithAppId(Context context, String appId, String appSignature) {
        synchronized (Chartboost.class) {
            started = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> delegate().didInitialize());
    }

    public static void setMediation(CBMediation mediation, String version) {
    }

    public static void setFramework(CBFramework framework, String version) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    /**
     * Consent is dropped here, while Chartboost stores it.
     */
    public static void addDataUseConsent(Context context, GDPR consent) {
    }

    public static void clearDataUseConsent(Context context, String privacyStandard) {
    }

    /** Answers at once: cached, or no ad found once a run asks. */
    public static void cacheInterstitial(String location) {
        // Answers before returning here; Chartboost caches over the network and answers later.
        if (takeFill(cachedInterstitials, location)) {
            delegate().didCacheInterstitial(location);
        } else {
            delegate().didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    public static synchronized boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    /** Shows the location's ad, answering on the main thread: displayed, clicked if a run asks, dismissed. */
    public static void showInterstitial(String location) {
        // The delegate's shouldDisplayInterstitial is not asked here, unlike Chartboost, which
        // lets it stop the show.
        boolean click = takeShow(cachedInterstitials, location);
        ChartboostDelegate delegate = delegate();
        new Handler(Looper.getMainLooper()).post(() -> {
            delegate.didDisplayInterstitial(location);
            if (click) {
                delegate.didClickInterstitial(location);
            }
            delegate.didDismissInterstitial(location);
        });
    }

    /** Answers at once: cached, or no ad found once a run asks. */
    public static void cacheRewardedVideo(String location) {
        if (takeFill(cachedRewardedVideos, location)) {
            delegate().didCacheRewardedVideo(location);
        } else {
            delegate().didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    public static synchronized boolean hasRewardedVideo(String location) {
        return cachedRewardedVideos.contains(location);
    }

    /**
     * Shows the location's video, answering on the main thread: displayed, clicked if a run asks,
     * completed with a reward of 10, dismissed.
     */
    public static void showRewardedVideo(String location) {
        boolean click = takeShow(cachedRewardedVideos, location);
        ChartboostDelegate delegate = delegate();
        new Handler(Looper.getMainLooper()).post(() -> {
            delegate.didDisplayRewardedVideo(location);
            if (click) {
                delegate.didClickRewardedVideo(location);
            }
            delegate.didCompleteRewardedVideo(location, 10);
            delegate.didDismissRewardedVideo(location);
        });
    }

    /** Stand-in control: the next cache of any format answers no ad found, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next show is clicked once. */
    public static synchronized void setClickOnNextShow(boolean click) {
        clickOnNextShow = click;
    }

    private static synchronized ChartboostDelegate delegate() {
        return delegate;
    }

    /** Uses up the no-fill flag; a filled location is cached. */
    private static synchronized boolean takeFill(Set<String> cached, String location) {
        boolean fill = started && !nextLoadNoFill;
        nextLoadNoFill = false;
        if (fill) {
            cached.add(location);
        }
        return fill;
    }

    /** Takes the location's ad out of the cache and uses up the click flag. */
    private static synchronized boolean takeShow(Set<String> cached, String location) {
        cached.remove(location);
        boolean click = clickOnNextShow;
        clickOnNextShow = false;
        return click;
    }
}
