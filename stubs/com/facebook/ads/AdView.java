// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {
    /** The load's settings, changed in place. */
    public class AdViewLoadConfigBuilder {
        private AdListener listener;

        /**
         * Bid ignored here; Audience Network loads the ad it names.
         */
        public AdViewLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfigBuilder build() {
            return this;
        }
    }

    private AdListener listener;

    /**
     * Placement and size are ignored here.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setBackgroundColor(Color.rgb(0x19, 0x76, 0xD2));
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /** Answers at once: loaded, or no fill when a run asked for it. */
    public void loadAd(AdViewLoadConfigBuilder config) {
        listener = config.listener;
        if (AudienceNetworkAds.takeNoFill()) {
            listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
        } else {
            listener.onAdLoaded(this);
        }
    }

    public void destroy() {
    }

    /** Stand-in control: reports a click on this banner to its listener. */
    public void click() {
        listener.onAdClicked(this);
    }

    /** The banner's impression is logged once it is on the screen. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }
}
