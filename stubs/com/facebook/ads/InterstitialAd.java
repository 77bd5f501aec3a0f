// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    /** The load's settings, changed in place. */
    public class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withCacheFlags(CacheFlag cacheFlags) {
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public InterstitialAdLoadConfigBuilder build() {
            return this;
        }
    }

    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /** Answers at once: loaded, or no fill when a run asked for it. */
    public void loadAd(InterstitialAdLoadConfigBuilder config) {
        listener = config.listener;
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

    /** Shows once, answering on the main thread: displayed, clicked if asked for, then dismissed. */
    public boolean show() {
        synchronized (this) {
            if (!loaded) {
                return false;
            }
            loaded = false;
        }
        boolean click = AudienceNetworkAds.takeClick();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            if (click) {
                listener.onAdClicked(this);
            }
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public synchronized void destroy() {
        loaded = false;
    }
}
