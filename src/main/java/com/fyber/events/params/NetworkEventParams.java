/*
 * Event parameters that expose one network name under the single attribute key "network_name", to
 * be serialised with the event's other attributes.
 */
package com.fyber.events.params;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * Data class containing property tuples defining various events
 */
public final class NetworkEventParams implements EventParams {

    public final String networkName;

    public NetworkEventParams(String networkName) {
        this.networkName = networkName;
    }

    @Override
    public Map<String, ?> getAttributes() {
        return MapsKt.mapOf(TuplesKt.to("network_name", networkName));
    }
}
