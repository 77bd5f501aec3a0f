package com.fyber.ogury.rewarded;

import b.c_2;
import b.d.b.g;
import b.d_2;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.ogury.base.OguryCachedAd;
import com.ogury.ed.OguryOptinVideoAd;

public final class OguryRewardedCachedAd extends OguryCachedAd {
    public final c_2 lazyAd;

    public OguryRewardedCachedAd(String adUnitId, ContextReference contextReference, AdDisplay adDisplay) {
        // rewardRequired is true, so closing before the close listener completes reports the
        // reward as false.
        super(adUnitId, contextReference, adDisplay, true);

        g.b(adUnitId, "adUnitId");
        g.b(contextReference, "contextReference");
        g.b(adDisplay, "adDisplay");

        // The cast in getAd holds because RewardedAdFactory's a() returns an OguryOptinVideoAd.
        this.lazyAd = d_2.a(new RewardedAdFactory(contextReference, adUnitId));
    }

    @Override
    public boolean isAvailable() {
        // Availability follows the SDK's isLoaded on the instance that getAd returns.
        return getAd().isLoaded();
    }

    @Override
    public AdDisplay show(MediationRequest request) {
        getAd().show();
        return adDisplay;
    }

    public final OguryOptinVideoAd getAd() {
        return (OguryOptinVideoAd) lazyAd.a();
    }
}
