// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

import android.content.Context;

public class RewardedAd extends InterstitialAd {

    /** Shows as an interstitial does, and rewards the user before the close. */
    public void show(Context context, RewardedAdListener listener) {
        super.show(context, listener);
    }
}
