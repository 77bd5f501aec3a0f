// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize LEADER = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
