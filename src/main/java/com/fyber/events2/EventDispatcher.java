/*
 * Sends audit events through an EventPoster when remote configuration allows it. The event's
 * attributes are converted to JSON, tagged with an event-id header and posted; a disabled event is
 * only logged.
 */
package com.fyber.events2;

import com.fyber.config.EventsConfig;
import com.fyber.sdk.mediation.events.AuditEvent;
import com.fyber.fairbid.internal.Logger;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventDispatcher {
    public final EventPoster sender;
    public final EventsConfig remoteConfig;

    public EventDispatcher(EventPoster sender, EventsConfig config) {
        this.sender = sender;
        this.remoteConfig = config;
    }

    public void sendEvent(AuditEvent event) {
        final int eventId = event.eventType.code;
        // Both gates must pass: the global "enabled" key, and a key named by the event's numeric
        // code, such as "7" for code 7. True is passed to each lookup.
        if (remoteConfig.lookup("enabled", true) && remoteConfig.lookup(Integer.toString(eventId), true)) {
            try {
                final JSONObject eventData = sender.toJsonObject(event.getAttributes());
                final Map<String, String> headers = Collections.singletonMap("X-FairBid-EventId", Integer.toString(event.eventType.code));
                sender.postEvent(event.eventType.code, eventData, headers);
            } catch (JSONException e) {
                Logger.warn("Sending events failed on attaching data: " + e.getMessage());
            }
        } else {
            Logger.format("Event %d is not being sent - disabled by remote configuration.", eventId);
        }
    }
}
