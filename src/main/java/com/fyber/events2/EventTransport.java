package com.fyber.events2;

import com.fyber.fairbid.http.responses.JsonObjectResponseHandler;
import com.fyber.fairbid.internal.Logger;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Where audit events go: the events URL, and the executor their requests run on.
 */
public final class EventTransport {
    /** System property that points the events elsewhere than the default URL. */
    public static final String ENDPOINT_PROPERTY = "fairbid.events.endpoint";

    /**
     * The property is read once per instance. Setting it later does not move a transport that
     * already exists, and the default applies when it is unset.
     */
    public final String eventsUrl = System.getProperty(ENDPOINT_PROPERTY, "https://events.example/event");
    public final Executor executorService;

    public EventTransport(Executor executorService) {
        this.executorService = executorService;
    }

    /** Logs how the post of one event went. */
    public static final class EventResponseHandler extends JsonObjectResponseHandler {
        public final int eventId;

        public EventResponseHandler(int eventId) {
            this.eventId = eventId;
        }

        @Override
        public void onSuccess(int statusCode, Map headers, Object parsedBody) {
            Logger.debug("Event " + eventId + " sent: " + statusCode);
        }

        @Override
        public void onError(int statusCode, Map headers, Object response, String errorMessage) {
            // A failed post is only logged here, with its status and message.
            Logger.warn("Event " + eventId + " not sent: " + statusCode + " " + errorMessage);
        }
    }
}
