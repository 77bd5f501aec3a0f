/*
 * Interstitial listener with no behaviour of its own: it binds OguryCachedAdListener to
 * OguryInterstitialCachedAd and declares OguryInterstitialAdListener, so the shared load, error,
 * click, display and close handling serves Ogury's interstitial callbacks.
 */
package com.fyber.ogury.interstitial;

import kotlin.jvm.internal.Intrinsics;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.ogury.base.OguryCachedAdListener;
import com.ogury.ed.OguryInterstitialAdListener;

public final class OguryInterstitialCachedAdListener extends OguryCachedAdListener<OguryInterstitialCachedAd> implements
        OguryInterstitialAdListener {
    public OguryInterstitialCachedAdListener(SettableFuture<DisplayableFetchResult> fetchResult, OguryInterstitialCachedAd cachedInterstitialAd) {
        super(fetchResult, cachedInterstitialAd);
        Intrinsics.checkParameterIsNotNull(fetchResult, "fetchResult");
        Intrinsics.checkParameterIsNotNull(cachedInterstitialAd, "cachedInterstitialAd");
    }
}
