// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.google.ads.mediation.admob;

/** Names the network extras of an ad request. */
public class AdMobAdapter {
}
