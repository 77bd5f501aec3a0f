// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.inneractive.sdk.util;

import android.util.Log;

public class IAlog {

    private static final String TAG = "IAlog";

    public static void b(String format, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? format : String.format(format, args));
    }
}
