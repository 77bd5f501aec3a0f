// Stand-in for the InMobi SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Collections;
import java.util.Map;

public class InMobiInterstitial {
    private static boolean nextLoadNoFill;
    private static int clicksOnNextShow;

    private InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /** Answers at once: received and loaded, or not filled. */
    public void load() {
        // Answers synchronously inside load; the SDK answers asynchronously.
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
     * asked for, the rewards unlocked (one class serves both formats; the caller's listener
     * decides what a reward means), then dismissed.
     */
    public void show() {
        int clicks;
        synchronized (InMobiInterstitial.class) {
            clicks = clicksOnNextShow;
            clicksOnNextShow = 0;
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
            current.onRewardsUnlocked(this, Collections.emptyMap());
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

    /** Uses up the no-fill flag and tells whether the load is filled. */
    static synchronized boolean takeFill() {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        return !noFill;
    }
}
