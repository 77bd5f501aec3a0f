// Stand-in for the Vungle SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class VungleBanner extends View {
    VungleBanner(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x00, 0x89, 0x7B));
    }

    public void destroyAd() {
    }
}
