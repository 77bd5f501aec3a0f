/*
 * Holds five header values of an auction response, all set once in the constructor, and turns them
 * into event attributes keyed by snake_case names.
 */
package com.fyber.events.params;

import java.util.HashMap;
import java.util.Map;

/**
 * What the auction's response headers say about the winning ad.
 */
public final class AdHeaders implements EventParams {
    public final String adNetwork;
    public final String adomain;
    public final String campaignId;
    public final String creativeId;
    public final String session;

    public AdHeaders(String adNetwork, String adomain, String campaignId, String creativeId, String session) {
        this.adNetwork = adNetwork;
        this.adomain = adomain;
        this.campaignId = campaignId;
        this.creativeId = creativeId;
        this.session = session;
    }

    @Override
    public Map<String, ?> getAttributes() {
        // A new map on each call; a null field stays in it as a null value, since HashMap accepts
        // nulls.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("ad_network", adNetwork);
        attributes.put("adomain", adomain);
        attributes.put("campaign_id", campaignId);
        attributes.put("creative_id", creativeId);
        attributes.put("session", session);
        return attributes;
    }
}
