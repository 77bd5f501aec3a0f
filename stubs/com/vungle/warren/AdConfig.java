// Stand-in for the Vungle SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        BANNER,
        BANNER_LEADERBOARD
    }

    public void setMuted(boolean muted) {
    }

    public void setAdOrientation(int adOrientation) {
    }
}
