// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads;

import android.app.Activity;

public class ActivityStateManager {
    public enum ActivityState {
        RESUMED
    }

    public void setState(Activity activity, ActivityState state) {
    }
}
