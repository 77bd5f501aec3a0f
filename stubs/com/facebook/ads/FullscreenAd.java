// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What the interstitial and the rewarded video share: one load, then one show. */
abstract class FullscreenAd<L extends AdListener> implements Ad {
    protected L listener;
    private boolean loaded;

    /** Answers at once: loaded, or no fill when a run asked for it. */
    protected void load(L adListener) {
        // Answers before returning here; Audience Network loads over the network, answering later.
        listener = adListener;
        if (AudienceNetworkAds.takeNoFill()) {
            listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            return;
        }
        synchronized (this) {
            loaded = true;
        }
        listener.onAdLoaded(this);
    }

    public synchronized boolean isAdLoaded() {
        return loaded;
    }

    /** Shows once, answering on the main thread. */
    public boolean show() {
        synchronized (this) {
            if (!loaded) {
                return false;
            }
            loaded = false;
        }
        boolean click = AudienceNetworkAds.takeClick();
        new Handler(Looper.getMainLooper()).post(() -> answerShow(click));
        return true;
    }

    /** The show's callbacks, in the ad's order; clicked if asked for. */
    protected abstract void answerShow(boolean click);

    public synchronized void destroy() {
        loaded = false;
    }
}
