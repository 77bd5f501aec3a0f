package com.fyber.vungle.adapter;

import com.fyber.fairbid.mediation.abstr.CachedAd;

/**
 * Base class for a cached Vungle ad.
 */
public abstract class VungleCachedAd implements CachedAd {}
