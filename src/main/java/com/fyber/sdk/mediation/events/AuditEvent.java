/*
 * Builds an event's attribute map from its own params, its type code and time, and up to four
 * optional attribute sources.
 */
package com.fyber.sdk.mediation.events;

import com.fyber.events.params.AdHeaders;
import com.fyber.events.params.EventParams;
import com.fyber.events.params.FrameworkInfo;
import com.fyber.events.params.RequestInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event: its type, when it happened, and what it is about.
 */
public class AuditEvent implements AttributeSource {
    public final AuditEventType eventType;
    public final long timestamp;
    public final Map<String, Object> params = new HashMap<>();
    public EventParams eventParams;
    public RequestInfo requestInfo;
    public FrameworkInfo frameworkInfo;
    public AdHeaders adHeaders;

    public static class Factory {
        public AuditEvent create(AuditEventType eventType) {
            // The factory stamps each event with the wall clock at creation.
            return new AuditEvent(eventType, System.currentTimeMillis());
        }
    }

    public AuditEvent(AuditEventType eventType, long timestamp) {
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    @Override
    public Map<String, ?> getAttributes() {
        // A copy, so the puts below leave params unchanged.
        Map<String, Object> attributes = new HashMap<>(params);
        // Set after params are copied, so event_id and timestamp override the same keys in params.
        attributes.put("event_id", eventType.code);
        attributes.put("timestamp", timestamp);
        // Applied in this order, so a later source overwrites earlier keys; null sources are
        // skipped.
        for (AttributeSource source : Arrays.asList(eventParams, requestInfo, frameworkInfo, adHeaders)) {
            if (source != null) {
                attributes.putAll(source.getAttributes());
            }
        }
        return attributes;
    }
}
