/*
 * Performs the first fetch of the mediation configuration and completes the requester's
 * configuration future with it. A successful response is built into a MediationConfig, written to
 * the cache and reported as loaded from network. A failed one may instead complete the future from
 * a cached configuration that has not been used yet. Only the first completion sets the future,
 * later successes only report the active user, and each error asks the retry timer for another
 * attempt unless it is cancelled.
 */
package com.fyber.mediation.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fyber.concurrency.FetchFutureBinder;
import com.fyber.support.RetryTimer;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.UrlParametersProvider;
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches configuration from server
 */
public class MediateConfigFetchTask extends RetryTimer.RetryableRunnable {

    public final MediateEndpointRequester requester;
    public final Utils.Reporter reporter;

    public MediateConfigFetchTask(MediateEndpointRequester requester, Utils.Reporter reporter) {
        this.requester = requester;
        this.reporter = reporter;
    }

    @Override
    public void run() {
        HttpClient.createHttpConnectionBuilder(requester.requestUrl)
                .withRequestParams(UrlParametersProvider.extraParams(requester.contextRef.getApp()))
                .withResponseHandler(new JsonObjectResponseHandler() {
                    @Override
                    public void onError(int statusCode, Map headers, Object errorResponse, String message) {

                        Logger.error("MediateEndpointRequester - Something went wrong with the mediation response: \nStatus code: " + statusCode +
                                "\nError message:" + message + "\nServer response:\n" +
                                Utils.safeJsonPrettyPrint((JSONObject) errorResponse));

                        requester.headerActions.handle(headers);

                        // Fall back to an unused cached configuration if none has been set yet
                        if (!requester.configurationCacheFuture.delegate.isDone()) {
                            SharedPreferences sharedPreferences = requester.contextRef.getApp().getSharedPreferences("com.fyber.fairbid.sdk", Context.MODE_PRIVATE);
                            String cachedConfig = sharedPreferences.getString("config.cache", "");
                            // The used flag defaults to true, so a device with no stored flag
                            // never falls back. The flag is written back as true before the check,
                            // so a cached configuration read here cannot serve a second fallback
                            // unless the flag is set to false again. For example, with a cache and
                            // the flag false, the first error loads the cache; a second error
                            // finds true and skips it.
                            boolean used = sharedPreferences.getBoolean("config.used", true);
                            sharedPreferences.edit().putBoolean("config.used", true).apply();
                            JSONObject cachedConfigJSON = null;
                            // An empty string, which is also the default when no cache entry
                            // exists, skips the fallback; both a stored value and an unused flag
                            // are required.
                            if (!cachedConfig.isEmpty() && !used) {
                                try {
                                    cachedConfigJSON = new JSONObject(cachedConfig);
                                    Logger.info("MediateEndpointRequester - Mediation Config has been loaded from cache.");
                                } catch (JSONException e) {
                                    // Malformed cached JSON is only traced: cachedConfigJSON stays
                                    // null, the future is left unset and the retry below still
                                    // runs.
                                    Logger.trace("MediateEndpointRequester - MediateEndpointRequester JSON Error!", e);
                                }
                            }
                            if (cachedConfigJSON != null) {
                                MediationConfig mediationConfig = new MediationConfig(
                                        requester.contextRef,
                                        cachedConfigJSON,
                                        requester.executorService,
                                        requester.adapterPool,
                                        requester.impressionsStore,
                                        reporter);
                                requester.configurationCacheFuture.set(mediationConfig);
                                Logger.automation("Mediate configuration has been loaded from cache");
                                // The third argument is true here and false on the network path,
                                // matching the log lines about where the configuration came from.
                                MediateEndpointRequester.notifyConfigLoaded(requester, mediationConfig, true);
                            }
                        }

                        // The retry is scheduled even after a cache fallback, so a later attempt
                        // can still reach onSuccess. That success then takes the else branch,
                        // because the future is already done.
                        RetryTimer timer = MediateConfigFetchTask.this.manager;
                        if (!timer.cancelled) {
                            timer.scheduleRetry();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Map headers, Object response) {

                        JSONObject json = (JSONObject) response;
                        // Only a response arriving while the future is still unset builds and
                        // installs a MediationConfig.
                        if (!requester.configurationCacheFuture.delegate.isDone()) {
                            MediationConfig mediationConfig = new MediationConfig(
                                    requester.contextRef,
                                    json,
                                    requester.executorService,
                                    requester.adapterPool,
                                    requester.impressionsStore,
                                    reporter);
                            MediateEndpointRequester.saveConfigToCache(requester.contextRef.getApp(), json);
                            requester.configurationCacheFuture.set(mediationConfig);
                            Logger.info("MediateEndpointRequester - Mediation Config has been loaded from network.");

                            String reportActiveUserUrl = mediationConfig.getReportActiveUserUrl();
                            FetchFutureBinder.fetch(reportActiveUserUrl, requester.executorService, requester.contextRef.getApp());
                            Logger.automation("Mediate configuration has been loaded from network");
                            MediateEndpointRequester.notifyConfigLoaded(requester, mediationConfig, false);
                        } else {
                            // When the future is already completed, for example by the cache
                            // fallback, this response does not replace it. Only its
                            // "report_active_user_url" is used, and only when non-empty; optString
                            // returns an empty string for a missing key.
                            String reportActiveUserUrl = json.optString("report_active_user_url");
                            if (!TextUtils.isEmpty(reportActiveUserUrl)) {
                                FetchFutureBinder.fetch(reportActiveUserUrl, requester.executorService, requester.contextRef.getApp());
                            }
                        }
                        requester.headerActions.handle(headers);
                    }
                })
                .build()
                .trigger(requester.executorService);
    }
}
