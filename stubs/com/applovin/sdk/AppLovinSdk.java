// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static final String VERSION = "9.0.0-standin";

    private static AppLovinSdk instance;
    private static boolean nextLoadNoFill;
    private static boolean clickOnNextShow;

    private final AppLovinSdkSettings settings;
    private final AppLovinAdService adService = new AppLovinAdService();
    private boolean initialized;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(settings);
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Ignored here, unlike AppLovin, which records it.
     */
    public void setPluginVersion(String pluginVersion) {
    }

    public void setMediationProvider(String mediationProvider) {
    }

    public synchronized void initializeSdk() {
        initialized = true;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Stand-in control: the next load of any format answers no fill, then the flag resets. */
    public static synchronized void setNextLoadNoFill(boolean noFill) {
        nextLoadNoFill = noFill;
    }

    /** Stand-in control: the next interstitial or rewarded show is clicked once. */
    public static synchronized void setClickOnNextShow(boolean click) {
        clickOnNextShow = click;
    }

    /** Stand-in: uses up the no-fill flag and tells whether a load is filled. */
    public static synchronized boolean takeFill() {
        boolean noFill = nextLoadNoFill || instance == null || !instance.initialized;
        nextLoadNoFill = false;
        return !noFill;
    }

    /** Stand-in: uses up the click flag. */
    public static synchronized boolean takeClick() {
        boolean click = clickOnNextShow;
        clickOnNextShow = false;
        return click;
    }
}
