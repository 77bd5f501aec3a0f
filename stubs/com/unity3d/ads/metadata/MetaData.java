// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    /**
     * Stores nothing, unlike Unity Ads.
     */
    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
