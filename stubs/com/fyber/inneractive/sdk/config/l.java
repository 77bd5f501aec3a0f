// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.inneractive.sdk.config;

/** Whether the SDK is told to hide the advertising id: the stand-in never is. */
public class l {

    public static boolean b() {
        return false;
    }
}
