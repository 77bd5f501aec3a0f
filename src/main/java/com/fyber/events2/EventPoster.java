/*
 * Turns attribute maps into JSON and posts one event per request. toJsonObject and toJsonValue
 * call each other, so nested maps and collections at any depth become JSONObjects and JSONArrays.
 * postEvent wraps the result and hands it to the HTTP client on the transport's executor.
 */
package com.fyber.events2;

import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;
import com.fyber.fairbid.internal.Logger;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventPoster {

    public final EventTransport sender;

    public EventPoster(EventTransport sender) {
        this.sender = sender;
    }

    public final JSONObject toJsonObject(Map<String, ?> map) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            final Object valueObject = toJsonValue(entry.getValue());
            jsonObject.put(entry.getKey(), valueObject);
        }
        return jsonObject;
    }

    /**
     * Null becomes JSONObject.NULL so the key is still written; other values that are neither maps
     * nor collections, such as strings and numbers, are returned unchanged.
     */
    public final Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJsonObject((Map) value);
        }
        if (value instanceof Collection) {
            final JSONArray array = new JSONArray();
            for (Object item : (Collection) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }

    public final void postEvent(int eventId, JSONObject eventData, Map<String, String> headers) {
        final JSONObject requestBody = new JSONObject();
        // The body has the shape {"events":[eventData]}, an array holding just this one event.
        JSONArray events = new JSONArray();
        events.put(eventData);
        try {
            requestBody.put("events", events);
        } catch (JSONException ex) {
            Logger.warn("Sending events failed: " + ex.getMessage());
        }

        // The request goes to the transport's events URL, and its response is handled by an
        // EventResponseHandler built with the same event id.
        HttpClient.createHttpConnectionBuilder(this.sender.eventsUrl)
                .withPostBodyProvider(new JsonPostBodyProvider(requestBody)).withHeaders(headers)
                .withResponseHandler(new EventTransport.EventResponseHandler(eventId)).build().trigger(this.sender.executorService);
    }
}
