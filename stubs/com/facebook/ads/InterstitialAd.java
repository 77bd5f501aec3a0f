// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd<InterstitialAdListener> {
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

        /**
         * Bid ignored here; Audience Network loads the ad it names.
         */
        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public InterstitialAdLoadConfigBuilder build() {
            return this;
        }
    }

    /**
     * Placement ignored here.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialAdLoadConfigBuilder config) {
        load(config.listener);
    }

    /** Displayed, the impression, clicked if asked for, then dismissed. */
    @Override
    protected void answerShow(boolean click) {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        if (click) {
            listener.onAdClicked(this);
        }
        listener.onInterstitialDismissed(this);
    }
}
