/*
 * Carries the identity and price of the network instance an audit event concerns and exposes them
 * as five event attributes.
 */
package com.fyber.events.params;

import java.util.HashMap;
import java.util.Map;

/**
 * The network instance an audit event is about.
 */
public final class NetworkInfo implements EventParams {
    public final String networkName;
    public final String networkInstanceId;
    public final String tpnPlacementId;
    /**
     * Boxed, so a missing bid or rate can be null and is then put into the attributes map as a
     * null value.
     */
    public final Integer bidAmount;
    public final Integer cpmRate;

    public NetworkInfo(String networkName, String networkInstanceId, String tpnPlacementId, Integer bidAmount,
                       Integer cpmRate) {
        this.networkName = networkName;
        this.networkInstanceId = networkInstanceId;
        this.tpnPlacementId = tpnPlacementId;
        this.bidAmount = bidAmount;
        this.cpmRate = cpmRate;
    }

    @Override
    public Map<String, ?> getAttributes() {
        // Built fresh on each call, so a caller may change the returned map without touching the
        // fields.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("network_name", networkName);
        attributes.put("network_instance_id", networkInstanceId);
        attributes.put("tpn_placement_id", tpnPlacementId);
        attributes.put("bid_amount", bidAmount);
        attributes.put("cpm_rate", cpmRate);
        return attributes;
    }
}
