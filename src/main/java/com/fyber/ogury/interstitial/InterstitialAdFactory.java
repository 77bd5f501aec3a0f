package com.fyber.ogury.interstitial;

import b.d.b.h;

import com.fyber.fairbid.internal.ContextReference;
import com.ogury.ed.OguryInterstitialAd;

/**
 * Builds an OguryInterstitialAd for one ad unit. It uses the application from contextReference,
 * not an activity.
 */
public final class InterstitialAdFactory extends h implements b.d.a.a_2 {
    public final ContextReference contextReference;
    public final String adUnitId;

    public InterstitialAdFactory(ContextReference contextReference, String adUnitId) {
        super(0);
        this.contextReference = contextReference;
        this.adUnitId = adUnitId;
    }

    @Override
    public Object a() {
        return new OguryInterstitialAd(contextReference.getApp(), adUnitId);
    }

}
