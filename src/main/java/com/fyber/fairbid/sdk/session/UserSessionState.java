package com.fyber.fairbid.sdk.session;

import com.fyber.fairbid.internal.Constants;

import java.util.EnumMap;
import java.util.Map;

/**
 * One session's counts of impressions for each ad type.
 */
public class UserSessionState {
    private final Map<Constants.AdType, Integer> impressions = new EnumMap<>(Constants.AdType.class);

    public synchronized int impressionsFor(Constants.AdType adType) {
        Integer count = impressions.get(adType);
        return count == null ? 0 : count;
    }
}
