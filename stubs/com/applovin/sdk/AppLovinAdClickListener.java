// Stand-in for the AppLovin SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
