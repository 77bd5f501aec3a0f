package com.fyber.ogury.interstitial;

import b.c_2;
import b.d.b.g;
import b.d_2;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.ogury.base.OguryCachedAd;
import com.ogury.ed.OguryInterstitialAd;

public final class OguryInterstitialCachedAd extends OguryCachedAd {
	public final c_2 lazyAd;

	public OguryInterstitialCachedAd(String adUnitId, ContextReference contextReference, AdDisplay adDisplay) {
		// Passes false together with mask 8, so rewardRequired is false. A close therefore never
		// touches the reward listener.
		super(adUnitId, contextReference, adDisplay, false, 8);

		g.b(adUnitId, "adUnitId");
		g.b(contextReference, "contextReference");
		g.b(adDisplay, "adDisplay");
		this.lazyAd = d_2.a(new InterstitialAdFactory(contextReference, adUnitId));
	}

	@Override
	public boolean isAvailable() {
		// Availability follows the SDK's isLoaded on the instance that getAd returns.
		return getAd().isLoaded();
	}

	@Override
	public AdDisplay show(MediationRequest request) {
		// The display outcome arrives later through the listener on the returned adDisplay.
		getAd().show();
		return adDisplay;
	}

	public final OguryInterstitialAd getAd() {
		// The cast holds because lazyAd is built from InterstitialAdFactory, whose a() returns an
		// OguryInterstitialAd.
		return (OguryInterstitialAd) lazyAd.a();
	}
}
