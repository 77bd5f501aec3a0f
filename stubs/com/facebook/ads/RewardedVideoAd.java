// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    /** The load's settings, changed in place. */
    public class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withFailOnCacheFailureEnabled(boolean enabled) {
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder build() {
            return this;
        }
    }

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    /** Answers at once: loaded, or no fill when a run asked for it. */
    public void loadAd(RewardedVideoAdLoadConfigBuilder config) {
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

    /** Shows once, answering on the main thread: the impression, clicked if asked for, completed, then closed. */
    public boolean show() {
        synchronized (this) {
            if (!loaded) {
                return false;
            }
            loaded = false;
        }
        boolean click = AudienceNetworkAds.takeClick();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onLoggingImpression(this);
            if (click) {
                listener.onAdClicked(this);
            }
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    public synchronized void destroy() {
        loaded = false;
    }
}
