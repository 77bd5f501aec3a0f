/*
 * When the bound future yields TRUE, sends a JSON POST to callbackUrl for a rewarded request on
 * the tracker's executor. The body holds the request's custom parameters, if it has any, a
 * timestamp in seconds and a SHA512 hash over the URL, the formatted date and a fixed salt. Any
 * other outcome is only logged, with the exception if there is one.
 */
package com.fyber.tracking;

import com.fyber.concurrency.FetchFutureBinder;
import com.fyber.concurrency.ListenableFuture;
import com.fyber.core.net.payload.CallbackPayload;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletionCallback extends FetchFutureBinder.TaskWithResult {
    public final ShowEventTracker reporter;
    public final String callbackUrl;
    public final MediationRequest request;

    public CompletionCallback(ShowEventTracker reporter, ListenableFuture future, String callbackUrl, MediationRequest request) {
        super(future);
        this.reporter = reporter;
        this.callbackUrl = callbackUrl;
        this.request = request;
    }

    @Override
    public void onResult(Object rawResult, Exception exception) {
        Boolean result = (Boolean) rawResult;
        if (result == Boolean.TRUE) {
            RewardedOptions rewardedOptions = request.getRewardedOptions();
            CallbackPayload payload = new CallbackPayload();
            if (rewardedOptions != null) {
                try {
                    Map<String, String> customParameters = rewardedOptions.getCustomParameters();
                    // A null or empty map adds no custom_parameters key; a JSONException here
                    // skips only that key, and the rest of the payload is still sent.
                    if (customParameters != null && !customParameters.isEmpty()) {
                        JSONObject parameters = new JSONObject(customParameters);
                        payload.body.put("custom_parameters", parameters);
                    }
                } catch (JSONException ignored) {}
            }
            try {
                Date date = new Date();
                // Milliseconds are divided down to whole seconds; for example, getTime 123456789
                // gives 123456.
                payload.body.put("timestamp", date.getTime() / 1000L);
                // The same Date supplies both the timestamp and the formatted date used in the
                // hash, so both describe one instant.
                String formattedDate = CallbackPayload.dateFormat.format(date);
                // Hash over the callback URL, the formatted date and a salt
                String hashValue = Utils.generateDigestForString(
                        String.format(Locale.ENGLISH, "%s%sCOMPLETION_HASH_SALT", callbackUrl, formattedDate),
                        "SHA512");
                payload.body.put("hash_value", hashValue);
            } catch (JSONException ignored) {}
            Logger.automation("Reporting 'completion': " + callbackUrl);
            // The request is fired on reporter.executor; its response is not checked here.
            HttpClient.createHttpConnectionBuilder(callbackUrl).withPostBodyProvider(new JsonPostBodyProvider(payload.body)).build()
                    .trigger(reporter.executor);
        } else {
            Logger.debug("TrackingEventReporter - Completion callback not successful - " + exception);
        }
    }
}
