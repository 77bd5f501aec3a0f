/*
 * Turns an exchange reply, made of a token and headers, into a loaded ad. The constructor reads
 * the ad type from the headers and creates AuctionData only if that type parses. loadAd checks
 * that data, then in one Runnable parses the response text and looks up a handler for the ad type.
 * If both succeed, a second Runnable passes the response to that handler. On success a
 * MarketplaceAd is stored and the subclass's onAdReady is called. Each failure path reports
 * exactly one LoadError to the callback.
 */
package com.fyber.marketplace.adapter;

import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveInfrastructureError;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.util.IAlog;
import com.fyber.inneractive.sdk.util.m;
import com.fyber.marketplace.adapter.api.LoadCallback;
import com.fyber.marketplace.adapter.api.LoadError;
import com.fyber.marketplace.adapter.api.LoadResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * Class that is in charge for wrapping Inneractive code to be compliant for FairBid
 */
public abstract class MarketplaceAdLoader {

    /**
     * Stays null until the handler's success callback creates the ad.
     */
    MarketplaceAd responseHandler;
    private AuctionData auction;
    /**
     * Taken from isRewardVideo and passed to the ad handler together with the parsed response.
     */
    private boolean preloadEnabled;

    public MarketplaceAdLoader(final String unitId, JSONObject token, Map<String, String> headers, boolean isRewardVideo) {
        com.fyber.inneractive.sdk.j.a_2 adType = parseAdType(headers);
        // Without a parsed ad type, auction stays null and loadAd fails at once with
        // FAILED_TO_PARSE_AD_CONTENT.
        if (adType != null) {
            auction = new AuctionData(token, adType, headers);
        }
        preloadEnabled = isRewardVideo;
    }

    /**
     * Returns right away. Apart from the two early parse errors below, all work and all callback
     * calls happen inside Runnables.
     */
    void loadAd(final InneractiveUnitController<?> unitController, final LoadCallback<? extends LoadResult> callback) {

        if (auction == null) {
            callback.onError(LoadError.FAILED_TO_PARSE_AD_CONTENT);
            return;
        }

        final com.fyber.inneractive.sdk.j.a_2 adType = auction.adType;
        final String responseText = auction.responseText;
        final Map headers = auction.headers;
        // Each captured field is checked again, and any null one ends the load with the same parse
        // error.
        if (adType == null || responseText == null || headers == null) {
            callback.onError(LoadError.FAILED_TO_PARSE_AD_CONTENT);
            return;
        }
        
        m.a(new Runnable() {
            @Override
            public final void run() {
                // Each helper reports its own failure to the callback and returns null, so the
                // handler is looked up only for a parsed response. notifyReady goes on only when
                // both values are non-null.
                final com.fyber.inneractive.sdk.j.e response = parseResponse(callback, adType, responseText, headers);
                final com.fyber.inneractive.sdk.e.a_2 adHandler = response == null ? null : findAdHandler(callback, adType);
                notifyReady(unitController, callback, response, adHandler);
            }
        });
    }

    /**
     * Called once the ad has been loaded.
     */
    protected abstract void onAdReady(MarketplaceAdLoader loader, MarketplaceAd ready);

    private void notifyReady(final InneractiveUnitController<?> unitController, final LoadCallback<? extends LoadResult> callback, final com.fyber.inneractive.sdk.j.e response, final com.fyber.inneractive.sdk.e.a_2 adHandler) {
        if (response != null && adHandler != null) {
            m.a().post(new Runnable() {
                @Override
                public final void run() {
                    adHandler.a(response, preloadEnabled, new com.fyber.inneractive.sdk.e.a_2.a_3() {
                        @Override
                        public final void c() {
                            // The ad is stored before onAdReady is called, so responseHandler is
                            // already set when the subclass runs. A second success would replace
                            // it.
                            responseHandler = new MarketplaceAd(unitController, adHandler.c());
                            onAdReady(MarketplaceAdLoader.this, responseHandler);
                        }

                        @Override
                        public final void a(InneractiveInfrastructureError inneractiveInfrastructureError) {
                            // The infrastructure error itself is not passed on, so callers only
                            // ever see FAILED_TO_LOAD_AD.
                            callback.onError(LoadError.FAILED_TO_LOAD_AD);
                        }
                    });
                }
            });
        }
    }

    /**
     * When no handler exists for the type, this reports UNSUPPORTED_AD_TYPE and returns null, so
     * the caller must not report the failure again.
     */
    com.fyber.inneractive.sdk.e.a_2 findAdHandler(LoadCallback<? extends LoadResult> callback, com.fyber.inneractive.sdk.j.a_2 adType) {
        com.fyber.inneractive.sdk.e.a_2 adHandler = com.fyber.inneractive.sdk.c.b_2.a_2.a.b(adType);
        if (adHandler == null) {
            callback.onError(LoadError.UNSUPPORTED_AD_TYPE);
            return null;
        }
        return adHandler;
    }

    /**
     * Has two failure paths. A response whose a(null) returns an error code is reported as
     * RESPONSE_VALIDATION_FAILED. Any exception while parsing gives FAILED_TO_PARSE_AD_CONTENT,
     * including the one thrown when createResponseHandler returns a null handler.
     */
    com.fyber.inneractive.sdk.j.e parseResponse(LoadCallback<? extends LoadResult> callback, com.fyber.inneractive.sdk.j.a_2 adType, final String responseText, final Map<String, String> headers) {

        com.fyber.inneractive.sdk.j.b_2 handler = createResponseHandler(adType, responseText, headers);
        try {
            com.fyber.inneractive.sdk.j.e response = handler.a(responseText);
            InneractiveErrorCode error = response.a(null);
            if (error != null) {
                callback.onError(LoadError.RESPONSE_VALIDATION_FAILED);
                IAlog.b("failed parsing response data with error: %s", error.toString());
                return null;
            }
            return response;
        } catch (Exception e) {
            callback.onError(LoadError.FAILED_TO_PARSE_AD_CONTENT);
            // An exception without a message is still reported to the callback but is not logged.
            if (e.getMessage() != null) {
                IAlog.b("failed parsing response data with error: %s", e.getMessage());
            }
            return null;
        }
    }

    /**
     * Gives the handler an object that returns the given headers and the response text. A null
     * handler is returned unchanged, and parseResponse then fails on it.
     */
    private com.fyber.inneractive.sdk.j.b_2 createResponseHandler(com.fyber.inneractive.sdk.j.a_2 adType, final String responseText, final Map<String, String> headers) {
        com.fyber.inneractive.sdk.j.b_2 handler = com.fyber.inneractive.sdk.c.b_2.a_2.a.a(adType);
        IAlog.b("IA Exchange response handler: final headers: %s", headers);

        if (handler != null) {
            handler.a(new com.fyber.inneractive.sdk.h.d() {
                @Override
                public final Map<String, String> b() {
                    return headers;
                }

                @Override
                public final StringBuffer c() {
                    // Builds a new buffer on every call, so each caller gets the full text from
                    // the start.
                    return new StringBuffer(responseText);
                }
            });
        }
        return handler;
    }

    /**
     * The header holds the ad type as an integer string. A missing header or a non-numeric value
     * such as "abc" leaves type null, and the constructor then creates no auction.
     */
    com.fyber.inneractive.sdk.j.a_2 parseAdType(Map<String, String> headers) {
        com.fyber.inneractive.sdk.j.a_2 type = null;
        String at = headers.get(com.fyber.inneractive.sdk.h.b_2.RETURNED_AD_TYPE.z);
        if (at != null) {
            try {
                type = com.fyber.inneractive.sdk.j.a_2.a(Integer.parseInt(at));
            } catch (NumberFormatException ignore) {
            }
        }

        return type;
    }
}
