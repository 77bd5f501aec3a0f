// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final AdColonyAdSize adSize;
    private AdColonyAdViewListener listener;

    public AdColonyAdView(Context context, AdColonyAdSize adSize) {
        super(context);
        this.adSize = adSize;
        // A solid colour only; the SDK's view shows the ad itself.
        setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    void setListener(AdColonyAdViewListener listener) {
        this.listener = listener;
    }

    public AdColonyAdSize getAdSize() {
        return adSize;
    }

    public void destroy() {
        removeAllViews();
    }

    /** Stand-in control: reports a click on this banner to its listener. */
    public void click() {
        if (listener != null) {
            listener.onClicked(this);
        }
    }
}
