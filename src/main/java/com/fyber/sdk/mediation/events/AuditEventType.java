package com.fyber.sdk.mediation.events;

/**
 * Type of Analytics Event.
 */

public enum AuditEventType {

    /**
     * An unhandled error occurred.
     */
    UNCAUGHT_EXCEPTION(999,1),

    /**
     * The SDK has been started
     */
    SDK_START(2000, 2),

    /**
     * Mediation layer initialization started
     */
    MEDIATION_START(2100, 1),

    /**
     * The start of an adapter has been successful
     */
    ADAPTER_START_SUCCESS(2101, 1),

    /**
     * The start of an adapter failed
     */
    ADAPTER_START_FAILURE(2102, 1),

    /**
     * Show ad failed, since no ad has been fetched
     */
    SHOW_FAILURE_NO_FILL(2320, 1),

    /**
     * Show ad failed, since another ad was shown
     * in the meantime.
     */
    SHOW_FAILURE_CONCURRENT_AD_SHOWN(2321, 2),

    /**
     * Mediation layer fallback to subsequent TPN
     */
    MEDIATION_FALLBACK(2250, 2),

    /**
     * The auction reached the maximum allowed timeout
     */
    AUCTION_TIMEOUT(2251, 2),

    /**
     * The auction server replied with an error
     */
    AUCTION_SERVER_ERROR(2252, 1),


    /**
     * No-fill outcome of the auction, placed at the end of the 2250–2259 auction block.
     */
    AUCTION_NO_FILL(2259, 1),

    /**
     * The banner ad was successfully refreshed
     */
    BANNER_REFRESH_SUCCESS(2420, 3),

    /**
     * The banner ad was not refreshed, since no banner ad
     * was fetched.
     */
    BANNER_REFRESH_NO_FILL(2430, 1),


    /**
     * More banner refresh outcomes: 2431 follows the 2430 no-fill code, and the stop event takes
     * 2440.
     */
    BANNER_REFRESH_ONGOING_REQUEST(2431, 1),
    BANNER_REFRESH_STOPPED(2440, 2),

    /**
     * A show has been requested by the publisher
     */
    SHOW_ATTEMPT(2300, 1),

    /**
     * Attempting to show a particular ad instance.
     */
    SHOW_AD_INSTANCE_ATTEMPT(2301, 2),

    /**
     * A show has been successful
     */
    SHOW_SUCCESS(2310, 3),

    /**
     * A show has failed with an error
     */
    SHOW_FAIL_ERROR(2322, 2),

    /**
     * A show has timed out
     */
    SHOW_FAIL_TIMEOUT(2323, 3),

    /**
     * A fetched ad has been discarded.
     */
    FILL_DISCARDED(2210,2),

    /**
     * The ad was discarded and set in cooldown.
     */
    FILL_COOLDOWN(2220,2),

    /**
     * The ad request has fill.
     */
    AD_REQUEST_FILL(2290,3),


    /**
     * No-fill counterpart of AD_REQUEST_FILL, one code above it (2290 and 2291).
     */
    AD_REQUEST_NO_FILL(2291,2),



    /**
     * A placement request was made manually
     */
    PLACEMENT_MANUAL_REQUEST(2200,1),
    /**
     * A placement request was made automatically
     */
    PLACEMENT_AUTO_REQUEST(2201,1),

    /**
     * The request triggered by a banner refresh takes 2400, below the 2420–2440 refresh outcomes.
     */
    BANNER_REFRESH_TRIGGERS_REQUEST(2400,1),



    /**
     * An auction request is initiated for the given placement
     */
    AUCTION_REQUEST(2240,1),

    /**
     * The waterfall has been launched towards a selected TPN
     */
    TPN_FETCH_ATTEMPT(2202,2),

    /**
     * The fetch has obtained fill for a particular network placement
     */
    TPN_FETCH_FILL(2230,2),

    /**
     * The fetch has obtained no fill for a particular network placement
     */
    TPN_FETCH_NOFILL(2231,2),

    /**
     * The fetch has timed out for a particular network placement
     */
    TPN_FETCH_TIMEOUT(2232,3),

    /**
     * The fetch has been capped.
     */
    TPN_FETCH_CAPPED(2233,1),

    /**
     * The fetch has been aborted because the adapter
     * has not started.
     */
    TPN_FETCH_ADAPTER_NOT_STARTED(2234,1),

    /**
     * the auction server has sent a PMN response
     */
    AUCTION_PMN_RESPONSE_SUCCESS(2260,2),
    /**
     * A failure response has been received from the auction server
     * for PMN auctions
     */
    AUCTION_PMN_RESPONSE_FAILURE(2261,2),

    /**
     * A PMN load request is to be sent
     */
    PMN_LOAD_REQUEST(2262,2),

    /**
     * A PMN load has filled
     */
    PMN_LOAD_SUCCESS(2263,2),
    /**
     * A PMN load has failed
     */
    PMN_LOAD_ERROR(2264,2),

    /**
     * A PMN load has timed out
     */
    PMN_LOAD_TIMEOUT(2265,2),

    /**
     * the auction server has sent a FMP response
     */
    AUCTION_FMP_RESPONSE_SUCCESS(2270,2),
    /**
     * A failure response has been received from the auction server
     * for FMP auctions
     */
    AUCTION_FMP_RESPONSE_FAILURE(2271,2),

    /**
     * A FMP load request is to be sent
     */
    FMP_LOAD_REQUEST(2272,2),

    /**
     * A FMP load has filled
     */
    FMP_LOAD_SUCCESS(2273,2),
    /**
     * A FMP load has failed
     */
    FMP_LOAD_ERROR(2274,2),

    /**
     * A FMP load has timed out
     */
    FMP_LOAD_TIMEOUT(2275,2),

    /**
     * Last constant, closed by the semicolon. New constants go above it, or the semicolon has to
     * move.
     */
    AUCTION_TMN_FILL_RESPONSE(2280,1);

    /**
     * Codes group by range: 2100s for adapter start, 2200s for requests, fetch and auction, 2300s
     * for show, 2400s for banner refresh. Declaration order does not follow code order, so ordinal
     * values and codes differ. Nothing enforces unique codes, although every code listed here is
     * distinct. Priority is 1, 2 or 3 in these values.
     */
    public final int code;
    public final int priority;

    AuditEventType(int code, int priority){
        this.code = code;
        this.priority = priority;
    }
}
