// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads.inlineplacement;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class InlineAdView extends View {
    public interface InlineAdListener {
        void onClicked(InlineAdView inlineAdView);

        void onError(InlineAdView inlineAdView, String message);
    }

    private final AdSize adSize;
    private final InlineAdListener listener;

    InlineAdView(Context context, AdSize adSize, InlineAdListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
        setBackgroundColor(Color.rgb(0xD3, 0x2F, 0x2F));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void destroy() {
    }

    /** Stand-in control: reports a click on this banner to its listener. */
    public void click() {
        listener.onClicked(this);
    }
}
