/*
 * Abstract base for cached ad holders, adding no members to CachedAd.
 */
package com.fyber.facebook.cache;

import com.fyber.fairbid.mediation.abstr.CachedAd;

public abstract class BaseCachedAd implements CachedAd {
}
