/*
 * Event parameters that expose one ad unit id as the single attribute "ad_unit_id", boxed to an
 * Integer for the attribute map.
 */
package com.fyber.events.params;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * Data class containing property tuples defining various events
 */
public final class AuditPayload implements EventParams {

    public final int adUnitId;

    public AuditPayload(int adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public Map<String, ?> getAttributes() {
        return MapsKt.mapOf(TuplesKt.to("ad_unit_id", Integer.valueOf(adUnitId)));
    }
}
