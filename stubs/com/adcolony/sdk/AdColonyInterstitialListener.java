// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial interstitial);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyInterstitial interstitial) {
    }

    public void onClosed(AdColonyInterstitial interstitial) {
    }

    public void onClicked(AdColonyInterstitial interstitial) {
    }
}
