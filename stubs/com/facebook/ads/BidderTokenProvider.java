// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        // Audience Network gives an opaque token, not this readable form.
        return "bidder-token:" + context.getPackageName();
    }
}
