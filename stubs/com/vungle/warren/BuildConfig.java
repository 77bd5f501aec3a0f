// Stand-in for the Vungle SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.vungle.warren;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.12.0-standin";
    public static final int VERSION_CODE = 61200;

    private BuildConfig() {
    }
}
