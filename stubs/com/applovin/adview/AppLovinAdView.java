// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** A banner: a plain view that takes its colour once it is filled. */
public class AppLovinAdView extends View {
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        this(sdk, size, null, context);
    }

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * This and the display listener are dropped here; AppLovin calls both.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    /** Answers at once: an ad, or no fill (204) once a run asks. */
    public void loadNextAd() {
        // Answers before returning here; AppLovin loads over the network and answers later.
        if (AppLovinSdk.takeFill()) {
            setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
            loadListener.adReceived(new AppLovinAd(zoneId));
        } else {
            loadListener.failedToReceiveAd(204);
        }
    }

    public void destroy() {
        loadListener = null;
    }
}
