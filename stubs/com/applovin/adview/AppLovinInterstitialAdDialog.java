// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    /** Answers on the main thread: displayed, clicked if a run asks, hidden. */
    public void showAndRender(AppLovinAd ad) {
        boolean click = AppLovinSdk.takeClick();
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(ad);
            if (click) {
                clickListener.adClicked(ad);
            }
            displayListener.adHidden(ad);
        });
    }
}
