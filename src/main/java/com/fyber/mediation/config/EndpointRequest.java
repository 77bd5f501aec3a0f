/*
 * Fetches the mediation configuration again from the requester's URL and refreshes the
 * configuration already loaded. On success the JSON is cached, the existing configuration is
 * updated and every config-changed listener is run. On error the retry timer schedules another
 * attempt unless it has been cancelled. Response headers go to the requester's header actions in
 * both cases.
 */
package com.fyber.mediation.config;

import com.fyber.support.RetryTimer;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.UrlParametersProvider;
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Fetches the mediate response again and refreshes the already loaded
 * MediationConfig-Object with it
 */
public class EndpointRequest extends RetryTimer.RetryableRunnable {

    public final MediateEndpointRequester requester;

    public EndpointRequest(MediateEndpointRequester requester) {
        this.requester = requester;
    }

    /**
     * Execute request to the server
     */
    @Override
    public void run() {
        HttpClient.createHttpConnectionBuilder(requester.requestUrl)
                .withRequestParams(UrlParametersProvider.extraParams(requester.contextRef.getApp()))
                .withResponseHandler(new JsonObjectResponseHandler() {
                    @Override
                    public void onError(int statusCode, Map headers, Object errorResponse, String message) {

                        requester.headerActions.handle(headers);

                        // manager is the RetryTimer inherited from RetryableRunnable; checking
                        // cancelled keeps a stopped task from being rescheduled.
                        RetryTimer timer = EndpointRequest.this.manager;
                        if (!timer.cancelled) {
                            timer.scheduleRetry();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Map headers, Object response) {

                        JSONObject json = (JSONObject) response;
                        MediateEndpointRequester.saveConfigToCache(requester.contextRef.getApp(), json);

                        try {
                            // get() waits until the configuration future holds a value, so this
                            // handler does not return before then. Listeners run only after the
                            // refresh completes without an exception.
                            requester.configurationCacheFuture.get().refreshMediateResponse(json);
                            for (Runnable listener : requester.configChangedListeners) {
                                listener.run();
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            Logger.error("MediateEndpointRequester - Error refreshing mediation configuration", e);
                        }

                        requester.headerActions.handle(headers);
                    }
                })
                .build()
                .trigger(requester.executorService);
    }
}
