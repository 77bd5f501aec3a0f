/*
 * Carries the request, session, format and placement of an audit event and turns them into event
 * attributes.
 */
package com.fyber.events.params;

import com.fyber.fairbid.internal.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The request an audit event is about.
 */
public final class RequestInfo implements EventParams {
    public enum AdFormat {
        INTERSTITIAL,
        REWARDED,
        BANNER;

        public static AdFormat fromAdType(Constants.AdType adType) {
            // Matches by constant name, so an AdType whose name is not INTERSTITIAL, REWARDED or
            // BANNER makes valueOf throw IllegalArgumentException.
            return valueOf(adType.name());
        }
    }

    public final String requestId;
    public final String sessionId;
    public final AdFormat adFormat;
    public final Integer placementId;

    public RequestInfo(String requestId, String sessionId, AdFormat adFormat, Integer placementId) {
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.adFormat = adFormat;
        this.placementId = placementId;
    }

    @Override
    public Map<String, ?> getAttributes() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("request_id", requestId);
        attributes.put("mediation_session_id", sessionId);
        // Sent in lower case, so BANNER becomes "banner"; adFormat must be non-null here.
        attributes.put("ad_format", adFormat.name().toLowerCase());
        attributes.put("placement_id", placementId);
        return attributes;
    }
}
