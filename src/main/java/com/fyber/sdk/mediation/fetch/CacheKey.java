package com.fyber.sdk.mediation.fetch;

import com.fyber.fairbid.internal.Constants;

/**
 * A key made of ad type and placement id, used to look up fetch state machines in a map.
 */
public class CacheKey {

    public final Constants.AdType adType;

    public final String placementId;

    public CacheKey(Constants.AdType adType, String placementId) {
        this.adType = adType;
        this.placementId = placementId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheKey)) return false;

        CacheKey cacheKey = (CacheKey) o;

        // Ad types are compared by identity, which is enough for enum constants, and placement ids
        // are compared by value.
        if (this.adType != cacheKey.adType) return false;
        return this.placementId.equals(cacheKey.placementId);

    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual 31 multiplier, so equal keys give equal hashes.
        int result = this.adType.hashCode();
        result = 31 * result + placementId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FetchCacheKey{" +
               "adType=" + adType +
               ", tpnPlacementId='" + placementId + '\'' +
               '}';
    }
}
