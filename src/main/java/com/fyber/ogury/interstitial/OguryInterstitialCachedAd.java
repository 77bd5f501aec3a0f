/*
 * Cached interstitial: wraps one OguryInterstitialAd created lazily on the first getAd call,
 * reports availability from that ad's load state, and shows it while returning the AdDisplay that
 * carries its lifecycle events.
 */
package com.fyber.ogury.interstitial;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.ogury.base.OguryCachedAd;
import com.ogury.ed.OguryInterstitialAd;

public final class OguryInterstitialCachedAd extends OguryCachedAd {
	public final Lazy lazyAd;

	public OguryInterstitialCachedAd(String adUnitId, ContextReference contextReference, AdDisplay adDisplay) {
		// Mask 8 makes the base constructor use false for rewardRequired, so onAdClosed only sets
		// the close listener.
		super(adUnitId, contextReference, adDisplay, false, 8);

		Intrinsics.checkParameterIsNotNull(adUnitId, "adUnitId");
		Intrinsics.checkParameterIsNotNull(contextReference, "contextReference");
		Intrinsics.checkParameterIsNotNull(adDisplay, "adDisplay");
		this.lazyAd = LazyKt.lazy(new InterstitialAdFactory(contextReference, adUnitId));
	}

	@Override
	public boolean isAvailable() {
		return getAd().isLoaded();
	}

	@Override
	public AdDisplay show(MediationRequest request) {
		// The AdDisplay is returned at once; the result of the show arrives later through the
		// listener's display and error callbacks.
		getAd().show();
		return adDisplay;
	}

	public final OguryInterstitialAd getAd() {
		// The cast holds because lazyAd is built from InterstitialAdFactory, whose invoke() returns an
		// OguryInterstitialAd.
		return (OguryInterstitialAd) lazyAd.getValue();
	}
}
