// Stand-in for the Chartboost SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        NONE,
        ALL
    }
}
