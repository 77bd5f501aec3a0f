// Stand-in for the InMobi SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InMobiInterstitial {
    private static boolean nextLoadNoFill;
    private static int clicksOnNextShow;
    private static final Set<Long> rewardedPlacements = new HashSet<>();

    private final long placementId;
    private InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /** Answers at once: received and loaded, or not filled. */
    public void load() {
        if (!takeFill()) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No fill"));
            return;
        }
        synchronized (this) {
            ready = true;
        }
        listener.onAdReceived(this);
        listener.onAdLoadSucceeded(this);
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /**
     * Shows once, answering on the main thread: displayed, the user leaving the app for each click
     * asked for, the rewards of a rewarded placement, then dismissed.
     */
    public void show() {
        int clicks;
        boolean rewarded;
        synchronized (InMobiInterstitial.class) {
            clicks = clicksOnNextShow;
            clicksOnNextShow = 0;
            rewarded = rewardedPlacements.contains(placementId);
        }
        synchronized (this) {
            if (!ready) {
                return;
            }
            ready = false;
        }
        InterstitialAdEventListener current = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            current.onAdDisplayed(this);
            for (int i = 0; i < clicks; i++) {
                current.onUserLeftApplication(this);
            }
            if (rewarded) {
                current.onRewardsUnlocked(this, Collections.emptyMap());
            }
            current.onAdDismissed(this);
        });
    }

    /** Stand-in control: the next interstitial or banner load answers no fill, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next show reports this many clicks. */
    public static synchronized void setClicksOnNextShow(int clicks) {
        clicksOnNextShow = clicks;
    }

    /** Stand-in control: the placements set up as rewarded, whose ads unlock rewards when shown. */
    public static synchronized void setRewardedPlacements(Long... placementIds) {
        rewardedPlacements.clear();
        Collections.addAll(rewardedPlacements, placementIds);
    }

    /** Uses up the no-fill flag and tells whether the load is filled. */
    static synchronized boolean takeFill() {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return !noFill;
    }
}
