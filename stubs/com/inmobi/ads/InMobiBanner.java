// Stand-in for the InMobi SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

/** A plain coloured view. */
public class InMobiBanner extends View {
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        setBackgroundColor(Color.rgb(0xE6, 0x5C, 0x00));
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    /** Answers at once: loaded, or not filled. */
    public void load(Context context) {
        // Answers synchronously inside load; the SDK answers asynchronously.
        if (InMobiInterstitial.takeFill()) {
            listener.onAdLoadSucceeded(this);
        } else {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No fill"));
        }
    }

    public void destroy() {
    }
}
