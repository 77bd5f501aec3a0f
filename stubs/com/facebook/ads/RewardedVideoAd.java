// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullscreenAd<RewardedVideoAdListener> {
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

        /**
         * The bid is ignored here; the SDK loads the ad for that bid.
         */
        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder build() {
            return this;
        }
    }

    public RewardedVideoAd(Context context, String placementId) {
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoAdLoadConfigBuilder config) {
        load(config.listener);
    }

    /** The impression, clicked if asked for, completed, then closed. */
    @Override
    protected void answerShow(boolean click) {
        listener.onLoggingImpression(this);
        if (click) {
            listener.onAdClicked(this);
        }
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
