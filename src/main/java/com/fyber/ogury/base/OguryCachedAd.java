/*
 * Holds the data the cached Ogury ad types share: the ad unit id, the AdDisplay whose listeners
 * and event streams carry the ad's lifecycle, and whether a reward outcome must be settled on
 * close. Subclasses supply isAvailable and show, and the context reference is checked for null but
 * not kept here.
 */
package com.fyber.ogury.base;

import kotlin.jvm.internal.Intrinsics;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.abstr.CachedAd;

public abstract class OguryCachedAd implements CachedAd {
    public final String adUnitId;

    public final AdDisplay adDisplay;
    /**
     * When true, OguryCachedAdListener.onAdClosed sets the reward listener to false if the close
     * listener is not yet done.
     */
    public final boolean rewardRequired;

    public OguryCachedAd(String adUnitId, ContextReference contextReference, AdDisplay adDisplay, boolean rewardRequired) {
        Intrinsics.checkParameterIsNotNull(adUnitId, "adUnitId");
        Intrinsics.checkParameterIsNotNull(contextReference, "contextReference");
        Intrinsics.checkParameterIsNotNull(adDisplay, "adDisplay");
        this.adUnitId = adUnitId;
        this.adDisplay = adDisplay;
        this.rewardRequired = rewardRequired;
    }

    // Bit 8 of the mask selects the default value (false) for rewardRequired.
    public OguryCachedAd(String adUnitId, ContextReference contextReference, AdDisplay adDisplay, boolean rewardRequired, int defaultsMask) {
        // For example, the interstitial passes false with mask 8, so 8 & 8 is 8 and rewardRequired
        // becomes false; a mask of 0 keeps the given value.
        this(adUnitId, contextReference, adDisplay, (defaultsMask & 8) != 0 ? false : rewardRequired);
    }
}
