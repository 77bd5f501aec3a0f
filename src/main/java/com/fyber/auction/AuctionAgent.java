/*
 * Runs one server-side auction for a placement and turns the reply into a single NetworkResult.
 * requestAuction collects programmatic session data from the configured networks and builds a JSON
 * body from device, user, privacy, unit and waterfall data. It posts that body to the exchange
 * endpoint and blocks the calling thread until the reply arrives or the time budget runs out.
 * handleResponse sorts the reply by its ad-type header: it either hands back the local TMN winner
 * or, for PMN and FMP replies, starts a fetch on the matching adapter through NetworkRequestTask.
 * Every outcome goes into the shared resultFuture, which a listener set up in requestAuction binds
 * to the caller's future once it completes.
 */
package com.fyber.auction;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fyber.a.d.mediation.ImpressionTrackingUrls;
import com.fyber.sdk.mediation.events.AuctionEventTracker;
import com.fyber.sdk.mediation.events.AuditEvent;
import com.fyber.sdk.mediation.events.AuditEventType;
import com.fyber.events.params.AuditPayload;
import com.fyber.config.NetworkConfig;
import com.fyber.config.adunit.AdRequest;
import com.fyber.config.adunit.AdUnit;
import com.fyber.auction.response.ExchangeBid;
import com.fyber.concurrency.FetchFutureBinder;
import com.fyber.adapters.MarketplaceAdapter;
import com.fyber.marketplace.adapter.api.DeviceInfo;
import com.fyber.support.AdvertisingIdInfo;
import com.fyber.fairbid.common.concurrency.PausableRunnable;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.http.FairBidHttpUtils;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.DefaultUserAgentProvider;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import com.fyber.fairbid.user.Gender;
import com.fyber.fairbid.user.UserInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for conducting an auction, performing all HTTP calls and waterfall parsing, if applicable.
 * The final result will be either a success or failure.
 */
public class AuctionAgent {

    /**
     * When true, demand_test_ad is forced into the request_params section of the request body,
     * whatever the system property check decided.
     */
    public final boolean testMode;
    /**
     * Total budget in milliseconds, counted from startTime. It bounds both the blocking wait for
     * the HTTP reply and the scheduled timeout on resultFuture, so time spent building the body
     * also uses it up.
     */
    public final long timeoutMillis;

    public final AdRequest auctionConfig;
    public final Placement placement;
    public final AdUnit unitConfig;
    /**
     * Sent whole as the exchange_data entry of mediation_auction_data, converted through the
     * JSONObject map constructor.
     */
    public final Map<String, Object> exchangeData;

    /**
     * Every lookup on this pool in the class happens inside synchronized (adapterPool), so other
     * code that shares the pool should lock on the same object.
     */
    public final AdapterPool adapterPool;
    public final PauseSignal pauseSignal;
    public final ScheduledExecutorService executor;
    public final ContextReference contextRef;
    public final Utils.Clock clock;

    public final AuctionLogger logger;
    /**
     * Single outcome of the auction, shared by the timeout, the error paths, the TMN branch and
     * the fetch listener. The timeout and server-error paths check setException's boolean result
     * before they track an event.
     */
    public final SettableFuture<NetworkResult> resultFuture = SettableFuture.create();

    /**
     * Wall-clock start in milliseconds, set by requestAuction. It stays zero until then, which
     * would make scheduleTimeout and getRemainingMillis compute a deadline far in the past.
     */
    public long startTime;
    /**
     * Moment at which resultFuture completed and was bound to the caller's future.
     */
    public long chainedTime;

    /**
     * Default constructor for the auction.
     *
     * @param testMode    whether the auction is in test mode or not
     * @param timeoutMillis how long the auction should wait for a response
     * @param sdkConfig   the waterfall configuration for the auction
     * @param placement   the placement for the auction (the {@link Constants.AdType} for the auction is contained within)
     * @param exchangeData a {@link Map} of data to be passed to the exchange {@link Object}
     * @param adapterPool adapter pool to request adapters from
     * @param pauseSignal {@link PauseSignal} to pause the auction
     * @param executor    executor service to run async calls
     * @param contextRef  context reference to access context
     */
    public AuctionAgent(boolean testMode, long timeoutMillis, AdRequest sdkConfig, Placement placement, AdUnit unitConfig,
                        Map<String, Object> exchangeData, AdapterPool adapterPool, PauseSignal pauseSignal,
                        ScheduledExecutorService executor,
                        ContextReference contextRef,
                        Utils.Clock clock) {
        this.testMode = testMode;
        this.timeoutMillis = timeoutMillis;
        this.auctionConfig = sdkConfig;
        this.placement = placement;
        this.unitConfig = unitConfig;
        this.exchangeData = exchangeData;
        this.adapterPool = adapterPool;
        this.pauseSignal = pauseSignal;
        this.executor = executor;
        this.contextRef = contextRef;
        this.clock = clock;

        String placementName = placement.getName();
        Constants.AdType adType = placement.getAdType();
        // The logger holds this agent as well as the placement name and ad type, so placement must
        // be non-null before this point.
        this.logger = new AuctionLogger(placementName, adType, this);
    }

    /**
     * Builds the {@link AuctionRequestBody}, sends it with a {@link HttpClient} and waits for the answer.
     * The response is then parsed into a {@link AuctionResponse} object and handled accordingly.
     *
     * @return a future that completes with the result of the auction
     */
    public SettableFuture<NetworkResult> requestAuction(final WaterfallAuditResult result) {
        // The caller gets this separate future rather than resultFuture itself. It is bound to
        // resultFuture only after resultFuture completes, through chainFuture running on the
        // executor.
        final SettableFuture<NetworkResult> callerFuture = SettableFuture.create();
        resultFuture.addListener(() -> chainFuture(callerFuture), executor);

        Logger.debug(logger.buildLogMessage("go"));

        // Must be set before scheduleTimeout, which subtracts the current time from startTime plus
        // timeoutMillis.
        startTime = System.currentTimeMillis();

        // Arms the timeout before any network or JSON work, so a slow body build counts against
        // the same budget.
        scheduleTimeout(result);

        // building PMN data
        List<NetworkModel> networks = auctionConfig.networks;
        Constants.AdType adType = placement.getAdType();
        // Gets one entry per network whose adapter supports programmatic ads for this ad type, is
        // flagged programmatic for the placement and returns session info.
        List<ProgrammaticNetworkInfo> pmnList = new ArrayList<>();

        for (NetworkModel nm : networks) {
            NetworkAdapter na;
            synchronized (adapterPool) {
                // Adapters are looked up by the network model's name. A null result means the pool
                // has no adapter for it, and the model is skipped without a warning.
                na = adapterPool.getAdapter(nm.name, true);
            }

            if (na == null) {
                continue;
            }
            if (na instanceof ProgrammaticNetworkAdapter) {
                ProgrammaticNetworkAdapter pna = (ProgrammaticNetworkAdapter) na;
                String placementId = nm.getPlacementId();
                // Both the ad-type capability and the per-placement programmatic flag must hold.
                // Otherwise control falls through to the warning below.
                if (pna.getAllProgrammaticAdTypeCapabilities().contains(adType)
                        && pna.getConfiguration().isProgrammatic(placementId)) {
                    ProgrammaticSessionInfo pmnSessionData = pna.getProgrammaticSessionInfo(nm);
                    // An adapter that qualifies but returns no session info adds nothing, yet the
                    // continue below still skips the warning.
                    if (pmnSessionData != null) {
                        pmnList.add(new ProgrammaticNetworkInfo(
                                nm.name,
                                pmnSessionData.sessionId,
                                nm.getPlacementId(),
                                pmnSessionData.sessionData,
                                nm.instanceData
                        ));
                    }
                    continue;
                }
            }
            // Reached by every model whose adapter is not a ProgrammaticNetworkAdapter, or is one
            // that lacks the ad type or the placement flag.
            logger.log("NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], but does not support it!",
                    nm.name, na.getInstanceNameResource(), nm.getPlacementId(), adType);
        }

        NetworkAdapter marketplaceAdapter;
        synchronized (adapterPool) {
            marketplaceAdapter = adapterPool.getAdapter(Network.FYBERMARKETPLACE.getCanonicalName(), true);
        }
        // The cast and the deviceInfoProvider access need the pool to return a MarketplaceAdapter
        // for the marketplace network. A null or another adapter type throws here, before any
        // request is sent.
        MarketplaceAdapter fyberMarketplaceAdapter = (MarketplaceAdapter) marketplaceAdapter;
        DeviceInfo deviceInfo = fyberMarketplaceAdapter.deviceInfoProvider.getDeviceInfo(String.valueOf(placement.getId()));
        UserSessionTracker userSessionTracker = MediationManager.getInstance().userSessionTracker;
        // The session tracker records this auction before the body reads session data into
        // contextual_data further down.
        userSessionTracker.trackAuction();

        // Each section below is built in its own try block and attached to body.extras as its last
        // step. A JSONException therefore leaves out only that one section, and the request is
        // still sent.
        AuctionRequestBody body = new AuctionRequestBody(deviceInfo);

        JSONObject clientParams = new JSONObject();
        try {
            Integer age = UserInfo.getAgeFromBirthdate();
            // Age is sent only when it is known and non-negative. A null or negative age leaves
            // the key out.
            if (age != null && age.intValue() >= 0) {
                clientParams.put("age", age);
            }
            Gender gender = UserInfo.getGender();
            // Any other gender value, including null, leaves the gender key out of the client
            // parameters.
            if (gender == Gender.MALE || gender == Gender.FEMALE) {
                clientParams.put("gender", gender.code);
            }
            // A non-empty value of this system property is sent as distributor_id; an empty or
            // missing one is skipped.
            String portal = System.getProperty("fairbid.exchange.testEnvironmentConfiguration.portal");
            if (!TextUtils.isEmpty(portal)) {
                clientParams.put("distributor_id", portal);
            }
            clientParams.put("bundle_id", body.marketplaceParams.getAppBundleId());
            Context app = contextRef.getApp();
            // The advertising data from Utils is preferred. The marketplace parameters'
            // advertising id is used only when Utils returns null.
            AdvertisingIdInfo advertisingData = Utils.getAdvertisingData(app);
            if (advertisingData != null) {
                clientParams.put("android_advertising_id", advertisingData.advertisingId);
            } else {
                clientParams.put("android_advertising_id", body.marketplaceParams.getAdvertisingId());
            }
            JSONObject privacy = new JSONObject();
            // Mode 0 is Context.MODE_PRIVATE; the same preferences file supplies the consent flag
            // and both privacy strings.
            SharedPreferences privacyPrefs = app.getSharedPreferences("fairbid.privacy", 0);
            // Consent is true only when the stored integer is exactly 1. A missing value reads as
            // the default -1 and gives false.
            privacy.put("gdpr_privacy_consent", privacyPrefs.getInt("gdpr_consent", -1) == 1);
            // Each privacy string is added only when stored, so an absent string leaves its key
            // out rather than sending null.
            String gdprConsentString = privacyPrefs.getString("gdpr_consent_string", null);
            if (gdprConsentString != null) {
                privacy.put("gdpr_consent_string", gdprConsentString);
            }
            String usPrivacyString = privacyPrefs.getString("iab_us_privacy_string", null);
            if (usPrivacyString != null) {
                privacy.put("us_privacy", usPrivacyString);
            }
            // Boolean.TRUE.equals turns a null limit-ad-tracking value from the marketplace
            // parameters into false.
            boolean limitAdTracking = Boolean.TRUE.equals(body.marketplaceParams.getLimitAdTracking());
            // Uses the same source as the advertising id above: the Utils data when present,
            // otherwise the marketplace value.
            privacy.put("do_not_track", advertisingData != null ? advertisingData.limitAdTracking : limitAdTracking);
            clientParams.put("privacy", privacy);
            String rawUserId = UserInfo.getRawUserId();
            if (rawUserId != null) {
                clientParams.put("publisher_supplied_user_id", rawUserId);
            }
            body.extras.put("client_params", clientParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting client params to json", e);
        }

        JSONObject sdkParams = new JSONObject();
        try {
            // Each list becomes a JSON array only when non-null. An empty list still produces an
            // empty array under its key.
            List<Integer> apiFrameworks = body.marketplaceParamsAlias.getSupportedApis();
            if (apiFrameworks != null) {
                JSONArray array = new JSONArray();
                for (Integer value : apiFrameworks) {
                    array.put(value);
                }
                sdkParams.put("api", array);
            }
            List<Integer> protocols = body.marketplaceParamsAlias.getSupportedProtocols();
            if (protocols != null) {
                JSONArray array = new JSONArray();
                for (Integer value : protocols) {
                    array.put(value);
                }
                sdkParams.put("protocols", array);
            }
            List<String> mimeTypes = body.marketplaceParamsAlias.getSupportedMimeTypes();
            if (mimeTypes != null) {
                JSONArray array = new JSONArray();
                for (String value : mimeTypes) {
                    array.put(value);
                }
                sdkParams.put("mimes", array);
            }
            body.extras.put("sdk_params", sdkParams);
        } catch (JSONException | NumberFormatException e) {
            Logger.error("AuctionRequestBody - Error when converting sdk params to json", e);
        }

        JSONObject deviceParams = new JSONObject();
        try {
            deviceParams.put("height", body.marketplaceParams.getScreenHeight());
            deviceParams.put("width", body.marketplaceParams.getScreenWidth());
            deviceParams.put("language", body.marketplaceParams.getLocale());
            deviceParams.put("device_model", body.marketplaceParams.getDeviceModel());
            deviceParams.put("framework_name", Framework.framework);
            List<String> inputLanguages = body.marketplaceParams.getInputLanguages();
            if (inputLanguages != null) {
                JSONArray array = new JSONArray();
                for (String value : inputLanguages) {
                    array.put(value);
                }
                deviceParams.put("input_languages", array);
            }
            body.extras.put("device_params", deviceParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting device params to json", e);
        }

        JSONObject locationParams = new JSONObject();
        try {
            locationParams.put("mobile_country_code", body.marketplaceParams.getMobileCountryCode());
            locationParams.put("mobile_network_code", body.marketplaceParams.getMobileNetworkCode());
            locationParams.put("network", body.marketplaceParams.getConnectionType());
            locationParams.put("latitude_longitude", body.marketplaceParams.getLocation());
            locationParams.put("vertical_accuracy", body.marketplaceParams.getVerticalAccuracy());
            locationParams.put("horizontal_accuracy", body.marketplaceParams.getHorizontalAccuracy());
            locationParams.put("time_accuracy", body.marketplaceParams.getTimeAccuracy());
            locationParams.put("carrier", body.marketplaceParams.getCarrier());
            body.extras.put("location_params", locationParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting location params to json", e);
        }

        JSONObject requestParams = new JSONObject();
        try {
            // The demand test flag is set only when the system property equals PMN_ENABLED
            // exactly. testMode below can set it too.
            if (TextUtils.equals(System.getProperty("fairbid.exchange.testEnvironmentConfiguration.pmnTestMode"),
                    "PMN_ENABLED")) {
                requestParams.put("demand_test_ad", true);
            }
            requestParams.put("version", "2.2.0-fairbid-android-3.10.1");
            // secure is 1 when cleartext traffic is not permitted and 0 when it is.
            requestParams.put("secure", !FairBidHttpUtils.isCleartextPermitted() ? 1 : 0);
            requestParams.put("supported_types_bitwise", body.marketplaceParamsAlias.getSupportedTypesBitwise());
            body.extras.put("request_params", requestParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting client params to json", e);
        }

        // Both ids go into unit_params and identify the placement and unit the exchange answers
        // for.
        int placementId = placement.getId();
        int unitId = unitConfig.id;
        JSONObject unitParams = new JSONObject();
        try {
            unitParams.put("app_version", body.marketplaceParams.getAppVersion());
            unitParams.put("placement_id", placementId);
            unitParams.put("unit_id", unitId);
            body.extras.put("unit_params", unitParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting unit params to json", e);
        }

        JSONObject mediationAuctionData = new JSONObject();
        try {
            // mediation_bids comes from the local waterfall's audit result, and pmn_bids comes
            // from the pmnList gathered at the top of this method.
            mediationAuctionData.put("mediation_bids", body.toWaterfallJson(result));
            mediationAuctionData.put("pmn_bids", body.toProgrammaticJson(pmnList));
            mediationAuctionData.put("exchange_data", new JSONObject(exchangeData));
            body.extras.put("mediation_auction_data", mediationAuctionData);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting mediation auction data to json", e);
        }

        // This ad type comes from the audit result's placement, not from the agent's placement
        // field. It is used only for the session data.
        Constants.AdType auditAdType = result.placement.getAdType();
        long currentTimeMillis = System.currentTimeMillis();
        JSONObject contextualData = new JSONObject();
        try {
            contextualData.put("user_sessions", body.toSessionJson(userSessionTracker, auditAdType, currentTimeMillis));
            body.extras.put("contextual_data", contextualData);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting contextual data to json", e);
        }

        // The marketplace entry is attached as-is; unlike the sections above, it is not assembled
        // field by field here.
        JSONObject marketplaceSdkParams = deviceInfo.getMarketplaceEntry();
        try {
            body.extras.put("marketplace_sdk_params", marketplaceSdkParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when adding Marketplace SDK params to json", e);
        }

        // In test mode, demand_test_ad is added to the request_params object already placed in
        // extras, keeping the version, secure and bitwise keys set above.
        if (testMode) {
            try {
                JSONObject testRequestParams = (JSONObject) body.extras.get("request_params");
                if (testRequestParams == null) {
                    testRequestParams = new JSONObject();
                }
                testRequestParams.put("demand_test_ad", true);
                body.extras.put("request_params", testRequestParams);
            } catch (JSONException e) {
                Logger.error("AuctionRequestBody - Error when converting request params to json", e);
            }
        }

        JsonPostBodyProvider jsonPostBodyProvider = new JsonPostBodyProvider(body.extras);
        // A non-empty system property overrides the exchange URL configured on the unit.
        String auctionEndpoint = System.getProperty("fairbid.exchange.endpoint");
        if (TextUtils.isEmpty(auctionEndpoint)) {
            auctionEndpoint = unitConfig.exchangeUrl;
        }
        SettableFuture<AuctionHttpResponse> auctionFuture = SettableFuture.create();
        // The handler is given auctionFuture to complete. Its lastStatusCode is read in the catch
        // below to tell a no-content reply apart from other failures.
        AuctionResponseHandler responseHandler = new AuctionResponseHandler(auctionFuture);
        String adTypeName = placement.getAdType().toString().toLowerCase(Locale.ENGLISH);
        Logger.debug("Requesting " + adTypeName + " from Fyber Marketplace - " + auctionEndpoint);

        AuctionEventTracker requestTracker = AuctionEventTracker.getInstance();
        // An AUCTION_REQUEST audit event with the waterfall audit data is sent before the HTTP
        // request starts.
        AuditEvent requestEvent = requestTracker.eventFactory.create(AuditEventType.AUCTION_REQUEST);
        requestEvent.requestInfo = requestTracker.buildRequestInfo(result.mediationRequest);
        requestEvent.eventParams = new AuditPayload(result.getAuditData());
        requestTracker.dispatcher.sendEvent(requestEvent);

        DefaultUserAgentProvider defaultUserAgentProvider = new DefaultUserAgentProvider(fyberMarketplaceAdapter.deviceInfoProvider);
        HttpClient.Builder mediationAgentRequest = HttpClient.createHttpConnectionBuilder(auctionEndpoint)
                .withResponseHandler(responseHandler).withPostBodyProvider(jsonPostBodyProvider)
                .withUserAgentProvider(defaultUserAgentProvider);

        HttpClient mediationAgentHttpClient = mediationAgentRequest.build();
        // The request runs on the executor while this thread blocks on auctionFuture just below.
        mediationAgentHttpClient.trigger(this.executor);

        try {
            // Waits only for what is left of the budget. Example: timeoutMillis 3000 with 800 ms
            // already spent building the body gives a 2200 ms wait.
            AuctionHttpResponse response = auctionFuture.get(getRemainingMillis(), TimeUnit.MILLISECONDS);

            // A null response completes nothing here, and resultFuture stays open for the
            // scheduled timeout.
            if (response != null) {
                JSONObject responseJSON = response.body;
                logger.log("Request success - returned response - %s", responseJSON.toString());
                // Parsing and any adapter fetch start run on this calling thread, before the
                // caller's future is returned.
                handleResponse(response, result);
            }
        } catch (TimeoutException e) {
            Logger.debug(logger.buildLogMessage("Auction request timed out"));
            // The timeout is tracked only when setException returns true. onTimeout uses the same
            // guard, so the two timeout paths do not both report through this check.
            if (this.resultFuture.setException(e)) {
                AuctionEventTracker.getInstance().trackAuctionTimeout(result);
            }
        } catch (InterruptedException | ExecutionException e) {
            logger.log("Auction - exception performing the request %s", e.getLocalizedMessage());
            // HTTP 204 No Content counts as a no fill. An AUCTION_NO_FILL event is sent and
            // resultFuture fails, with no server-error tracking.
            if (responseHandler.lastStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                Logger.automation("Auction finished with no fill for " + result.placement.getAdType());
                AuctionEventTracker noFillTracker = AuctionEventTracker.getInstance();
                AuditEvent noFillEvent = noFillTracker.eventFactory.create(AuditEventType.AUCTION_NO_FILL);
                noFillEvent.requestInfo = noFillTracker.buildRequestInfo(result.mediationRequest);
                noFillEvent.eventParams = new AuditPayload(result.getAuditData());
                noFillTracker.dispatcher.sendEvent(noFillEvent);
                resultFuture.setException(e);
            } else if (this.resultFuture.setException(e)) {
                AuctionEventTracker.getInstance().trackAuctionServerError(responseHandler, result);
            }
        }

        // Returned on every path, including failures, so the caller learns the outcome only
        // through this future.
        return callerFuture;
    }

    /**
     * Sets the timeout for the auction.
     * The auction will only wait for a response for the duration {@link #timeoutMillis}, in milliseconds.
     */
    public final void scheduleTimeout(WaterfallAuditResult auditResult) {
        // Remaining budget counted from startTime. Example: startTime 10000, timeoutMillis 3000
        // and the current time 10050 give 2950 ms.
        long timeout = (startTime + timeoutMillis) - System.currentTimeMillis();
        logger.log("setting timeout for %d millis", timeout);

        // The binder's completion is observed on the executor, and its status and throwable are
        // passed to onTimeout.
        FetchFutureBinder.withTimeout(resultFuture, executor, timeout, TimeUnit.MILLISECONDS).addListener((status, e) ->
                onTimeout(auditResult, status, e), executor
        );
    }

    private void chainFuture(SettableFuture<NetworkResult> future) {
        // Runs from the listener added in requestAuction once resultFuture has completed. It
        // records that moment before binding resultFuture to the caller's future.
        chainedTime = System.currentTimeMillis();
        FetchFutureBinder.bind(resultFuture, future, executor);
    }

    private void onTimeout(WaterfallAuditResult auditResult, NetworkResult networkResult, Throwable throwable) {
        // A null throwable means the binder finished without an error, and nothing is done.
        // Otherwise resultFuture fails with a TimeoutException that includes the throwable's text.
        if (throwable != null) {
            if (resultFuture.setException(new TimeoutException("Auction timeout - " + throwable))) {
                AuctionEventTracker.getInstance().trackAuctionTimeout(auditResult);
            }
        }
    }

    /**
     * This method handles the response body and triggers the appropriate callbacks/loads.
     *
     * @param response the response for the auction
     */
    public final void handleResponse(AuctionHttpResponse response, WaterfallAuditResult auditResult) {
        JSONObject responseJSON = response.body;
        Map<String, String> headers = response.headers;
        AuctionResponse.AdSource adSource;
        // The ad-type header selects the ad source. A missing, empty or non-numeric value ends as
        // UNKNOWN.
        String adTypeStr = headers.get("X-IA-Ad-Type");
        Integer adType = null;

        if (!TextUtils.isEmpty(adTypeStr)) {
            try {
                adType = Integer.parseInt(adTypeStr);
            } catch (NumberFormatException nfe) {
                // not a number: handled as an unknown ad source
            }
        }

        if (adType == null) {
            adSource = AuctionResponse.AdSource.UNKNOWN;
        } else {
            // Example: header "6" gives FMP, "11" gives PMN, "14" gives TMN, and "5" falls through
            // to UNKNOWN.
            switch (adType) {
                case 4:
                case 6:
                case 8:
                    adSource = AuctionResponse.AdSource.FMP;
                    break;
                case 11:
                    adSource = AuctionResponse.AdSource.PMN;
                    break;
                case 14:
                    adSource = AuctionResponse.AdSource.TMN;
                    break;
                default:
                    adSource = AuctionResponse.AdSource.UNKNOWN;
                    break;
            }
        }

        // Every source other than FMP, including TMN and UNKNOWN, takes the impression, click and
        // completion URLs from the response JSON.
        ImpressionTrackingUrls trackingUrls = adSource == AuctionResponse.AdSource.FMP ?
                // FMP only keeps the completion tracking url of the response
                new ImpressionTrackingUrls(ImpressionTrackingUrls.EMPTY.impressionUrl, ImpressionTrackingUrls.EMPTY.clickUrl, ImpressionTrackingUrls.fromJson(responseJSON).completionUrl)
                :
                ImpressionTrackingUrls.fromJson(responseJSON);

        // The X-IA-Session header becomes the impression id; it is null when the header is absent.
        String impressionId = headers.get("X-IA-Session");
        JSONObject auctionJSON = Utils.getJSONEntryOrEmpty(responseJSON, "auction");

        // The price is read from auction.pricing_value and defaults to 0.0 when the auction object
        // or the key is missing.
        double pricingValue = auctionJSON.optDouble("pricing_value", 0.0);
        AuctionResponse auctionResponse;

        // TMN replies keep only the impression id, URLs, price, source and headers. No markup,
        // auction data or fallback URLs are read for them.
        if (adSource == AuctionResponse.AdSource.TMN) {
            auctionResponse = new AuctionResponse(impressionId, trackingUrls, pricingValue, adSource, headers);
        } else {
            //Get common fields
            boolean replay = responseJSON.has("ad");
            // Unlike auctionJSON above, this is the raw auction object or null. replay is true
            // whenever the reply has an ad key, whatever its content.
            JSONObject exchangeAdData = responseJSON.optJSONObject("auction");

            JSONObject fallbackJSON = responseJSON.optJSONObject("mediation_fallback");
            // Fallback URLs exist only when the reply carries a mediation_fallback object. They
            // are copied onto the local winner further down.
            ImpressionTrackingUrls fallbackTrackingUrls = fallbackJSON != null ? ImpressionTrackingUrls.fromJson(fallbackJSON) : null;
            // Markup is read from ad.markup and stays null when either the ad object or its markup
            // key is missing.
            String adMarkup = Utils.getJSONEntryOrEmpty(responseJSON, "ad").optString("markup", null);
            if (adSource == AuctionResponse.AdSource.FMP) {
                // FMP replies take the advertiser domain, creative id, campaign id and ad network
                // from headers. The ad network later becomes the demand source of the fetch.
                String adomain = headers.get("X-IA-Adomain");
                String creativeId = headers.get("X-IA-Creative-ID");
                String campaignId = headers.get("X-IA-Campaign-ID");
                String network = headers.get("X-IA-AdNetwork");
                auctionResponse = new AuctionResponse(impressionId, trackingUrls, adomain, creativeId, campaignId, network, pricingValue, replay, exchangeAdData, adSource, fallbackTrackingUrls, adMarkup, headers);
            } else if (adSource == AuctionResponse.AdSource.PMN) {
                // The PMN data is the pmn object of the reply, or an empty object when it is
                // absent.
                JSONObject pmnData = Utils.getJSONEntryOrEmpty(responseJSON, "pmn");
                auctionResponse = new AuctionResponse(impressionId, trackingUrls, pmnData, pricingValue, replay, exchangeAdData, adSource, fallbackTrackingUrls, adMarkup, headers);
            } else {
                // unknown ad source
                auctionResponse = new AuctionResponse();
            }
        }

        AuctionResponse.AuctionStatus status = auctionResponse.getStatus();
        // An invalid status ends the auction here. The failure is tracked by ad source, and
        // resultFuture fails with the status message.
        if (!status.isValid()) {
            // since this isn't a recoverable case, report the failure for the ad source
            AuctionResponse.AdSource as = auctionResponse.adSource;
            AuctionResponse.AuctionStatus currentStatus = auctionResponse.getStatus();
            // Chosen by enum ordinal: 0 tracks a PMN failure, 2 an FMP failure and 3 a server
            // error with no handler. Any other ordinal tracks nothing before the failure below.
            switch (as.ordinal()) {
                case 0:
                    AuctionEventTracker.getInstance().trackAuctionPmnFailure(auditResult, auctionResponse, currentStatus.getMessage());
                    break;
                case 2:
                    AuctionEventTracker.getInstance().trackAuctionFmpFailure(auditResult, auctionResponse, currentStatus.getMessage());
                    break;
                case 3:
                    AuctionEventTracker.getInstance().trackAuctionServerError(null, auditResult);
                    break;
                default:
                    break;
            }

            this.resultFuture.setException(new Exception(status.getMessage()));
            return;
        }

        ImpressionTrackingUrls responseTrackingUrls = auctionResponse.trackingUrls;
        // This compares identity, not equality. An FMP reply, whose URLs are always a new object,
        // is therefore logged even when all three URLs are empty.
        if (ImpressionTrackingUrls.EMPTY != responseTrackingUrls) {
            Logger.automation(String.format(
                    "[%s] Tracking URLs: impression=%s click=%s completion=%s",
                    auditResult.placement.getAdType().name(), responseTrackingUrls.impressionUrl, responseTrackingUrls.clickUrl, responseTrackingUrls.completionUrl));
        }

        AuctionResponse.AdSource as = auctionResponse.adSource;
        // The response is stored on the audit result before any branch runs, so it is there for
        // later tracking even when a branch fails resultFuture.
        auditResult.auctionResponse = auctionResponse;

        //Pass to auditResult the winner impression tracking urls and impression id that will be used by DisplayManager to track the impression.
        if (as == AuctionResponse.AdSource.TMN) {
            AuctionEventTracker tracker = AuctionEventTracker.getInstance();
            AuditEvent event = tracker.eventFactory.create(AuditEventType.AUCTION_TMN_FILL_RESPONSE);
            event.requestInfo = tracker.buildRequestInfo(auditResult.mediationRequest);
            event.eventParams = new AuditPayload(auditResult.getAuditData());
            tracker.dispatcher.sendEvent(event);

            // A TMN reply only confirms the locally won TMN bid. Its URLs and impression id
            // replace the winner's before the winner becomes the auction result.
            if (auditResult.hasTmnFill()) {
                ImpressionTrackingUrls tmnTrackingUrls = auctionResponse.trackingUrls;
                NetworkResult localResult = auditResult.winner;
                if (localResult != null) {
                    localResult.setTrackingUrls(tmnTrackingUrls);
                }
                String tmnImpressionId = auctionResponse.impressionId;
                NetworkResult localResult1 = auditResult.winner;
                if (localResult1 != null) {
                    localResult1.setImpressionId(tmnImpressionId);
                }
                Logger.automation("Auction finished with a TMN fill for " + auditResult.placement.getAdType());
                this.resultFuture.set(auditResult.winner);
            } else {
                // A TMN reply with no local TMN fill has nothing to hand back, so the auction
                // fails.
                this.resultFuture.setException(new Exception("Auction replied with a TMN fill but there is no local TMN fill"));
            }

            // The TMN branch never starts a network fetch.
            return;
        } else if (auctionResponse.fallbackTrackingUrls != null) {
            ImpressionTrackingUrls fallbackUrls = auctionResponse.fallbackTrackingUrls;
            NetworkResult localResult = auditResult.winner;
            if (localResult != null) {
                localResult.setTrackingUrls(fallbackUrls);
            }
            String fallbackImpressionId = auctionResponse.impressionId;
            NetworkResult localResult1 = auditResult.winner;
            if (localResult1 != null) {
                localResult1.setImpressionId(fallbackImpressionId);
            }
        }

        if (as == AuctionResponse.AdSource.PMN) {
            try {
                JSONObject auctionData = auctionResponse.auctionData;
                // The PMN data, auction data and price are combined into a PMNAd. A JSONException
                // is tracked as a PMN failure and fails resultFuture.
                PMNAd ad = PMNAd.fromPmnDataResponse(auctionResponse.programmaticData, auctionData, auctionResponse.pricingValue);
                processProgrammaticResponse(ad, auditResult, auctionResponse);
            } catch (JSONException e) {
                AuctionEventTracker.getInstance().trackAuctionPmnFailure(auditResult, auctionResponse, "There was a problem parsing the json for a programmatic response");
                this.resultFuture.setException(new Exception("There was a problem parsing the json for a programmatic response"));
            }

            // handle FMP
        } else if (as == AuctionResponse.AdSource.FMP) {
            ExchangeBid eb;
            // The bid is built from the raw body and headers. Its price becomes the price of the
            // network model created next.
            eb = new ExchangeBid(response.body, response.headers, auctionResponse.pricingValue);

            // A model built on the spot for the marketplace network, tied to this unit and
            // placement, with empty instance lists, empty maps and an empty configuration.
            NetworkModel networkModel = new NetworkModel(
                    Network.FYBERMARKETPLACE.getCanonicalName(),
                    -1,
                    auditResult.placement.getAdType(),
                    NetworkModel.AdSourceType.FYBER_MARKET_PLACE,
                    unitConfig.id,
                    placement.getName(),
                    Collections.emptyList(),
                    Collections.emptyMap(),
                    eb.price,
                    NetworkConfig.parse(new JSONObject()),
                    0
            );

            NetworkAdapter exchangeAdapter;
            synchronized (adapterPool) {
                // Same locking rule as every other pool lookup in this class.
                exchangeAdapter = adapterPool.getAdapter(networkModel.name, true);
            }

            if (exchangeAdapter != null) {
                AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                AuditEvent event = tracker.withNetworkAudit(tracker.eventFactory.create(AuditEventType.AUCTION_FMP_RESPONSE_SUCCESS), null, auditResult, auctionResponse);
                tracker.dispatcher.sendEvent(event);
                FetchOptions.Builder builder = FetchOptions.builder(networkModel.name, placement.getAdType());
                builder.placementId = networkModel.getPlacementId();
                // trackTimeout is set the same way on both the FMP and the PMN fetch options.
                builder.trackTimeout = true;
                builder.exchangeBid = eb;
                builder.placement = placement;
                FetchOptions fo = new FetchOptions(builder);
                Logger.debug(logger.buildLogMessage("processExchangeResponse [" + placement.getAdType() + "]"));
                // The reply's ad network header is passed as the demand source recorded in the
                // final NetworkResult.
                startNetworkRequest(exchangeAdapter, networkModel, fo, auditResult, auctionResponse, auctionResponse.adNetwork);
            } else {
                AuctionEventTracker.getInstance().trackAuctionFmpFailure(auditResult, auctionResponse, "The Marketplace adapter could not be found");
                resultFuture.setException(new Exception("Exchange adapter is missing"));
            }
        }
    }

    public final void processProgrammaticResponse(PMNAd pmnAd, WaterfallAuditResult result, AuctionResponse ar) {
        /** Process programmatic results here */
        Logger.debug(logger.buildLogMessage("processProgrammaticResponse called for : [" + pmnAd + "]"));
        String pmnId = pmnAd.getPmnId();
        NetworkAdapter adapter;
        synchronized (adapterPool) {
            // The adapter is resolved by the PMN id from the reply. A null result also fails the
            // instanceof test below and takes the missing-adapter path.
            adapter = adapterPool.getAdapter(pmnId, true);
        }

        if (adapter instanceof ProgrammaticNetworkAdapter) {
            String networkAdapterCanonicalName = adapter.getCanonicalName();

            // adType is already known. We only need the networkModel to get the placementId
            NetworkModel networkModel = null;
            int count = auctionConfig.networks.size();

            // The first model in configuration order whose name equals the adapter's canonical
            // name wins. Its placement id goes into the fetch options.
            for (int i = 0; i < count; i++) {
                NetworkModel model = auctionConfig.networks.get(i);
                if (networkAdapterCanonicalName.equals(model.name)) {
                    // we have the network configuration
                    networkModel = model;
                    break;
                }
            }

            if (networkModel != null) {
                AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                AuditEvent event = tracker.withNetworkAudit(tracker.eventFactory.create(AuditEventType.AUCTION_PMN_RESPONSE_SUCCESS), networkModel, result, ar);
                tracker.dispatcher.sendEvent(event);
                FetchOptions.Builder builder = FetchOptions.builder(networkModel.name, placement.getAdType());
                builder.placementId = networkModel.getPlacementId();
                builder.trackTimeout = true;
                builder.pmnAd = pmnAd;
                builder.placement = placement;
                FetchOptions fo = new FetchOptions(builder);

                Logger.debug(logger.buildLogMessage("processExchangeAdResponseProgrammatic success for network: " + pmnId + " [" + placement.getAdType() + "]"));
                // The demand source label is the adapter's marketing name followed by " bidder".
                startNetworkRequest(adapter, networkModel, fo, result, ar, adapter.getMarketingName() + " bidder");
            } else {
                AuctionEventTracker.getInstance().trackAuctionPmnFailure(result, ar, "The waterfall doesn't contain this network as a programmatic one");
                String msg = "There was an issue retrieving the proper network configuration from the waterfall";
                Logger.debug(logger.buildLogMessage(msg));
                // Both failure paths in this method are tracked as PMN failures before
                // resultFuture fails with the same message that is logged.
                resultFuture.setException(new Exception(msg));
            }
        } else {
            AuctionEventTracker.getInstance().trackAuctionPmnFailure(result, ar, "The programmatic adapter could not be found");
            String msg = "processExchangeAdResponseProgrammatic cannot find PMN adapter for " + pmnId;
            Logger.debug(logger.buildLogMessage(msg));
            resultFuture.setException(new Exception(msg));
        }
    }

    /**
     * Starts the fetch of the given adapter with the given options and reports its result as the auction result.
     */
    public final void startNetworkRequest(NetworkAdapter adapter, NetworkModel model, FetchOptions options, WaterfallAuditResult auditResult, AuctionResponse ar, String demandSource) {
        Logger.debug(logger.buildLogMessage("startNetworkRequest called for adapter: " + adapter.getCanonicalName() + "[" + options.getAdType() + "]"));
        // The task captures this agent's pauseSignal and executor along with the reply data needed
        // to build the result.
        Runnable networkRequestTask = new NetworkRequestTask(pauseSignal, this.executor, adapter, options, model, auditResult, ar, demandSource);
        // run() is called on the current thread, and PausableRunnable controls how and when
        // execute() follows.
        networkRequestTask.run();
    }

    /**
     * This is the class used to handle the network requests.
     */
    class NetworkRequestTask extends PausableRunnable {

        /**
         * These per-task inputs are fixed at construction and read later by FetchResultListener
         * and setAuctionResult.
         */
        private final NetworkAdapter adapter;
        private final FetchOptions options;
        private final NetworkModel model;
        private final WaterfallAuditResult auditResult;
        private final AuctionResponse ar;
        private final String demandSource;

        /**
         * This is the PausableRunnable that will be used to start the network request with the provided adapter and options.
         */
        NetworkRequestTask(PauseSignal pauseSignal, java.util.concurrent.Executor executor,
                           NetworkAdapter adapter, FetchOptions options,
                           NetworkModel model, WaterfallAuditResult auditResult,
                           AuctionResponse ar, String demandSource) {

            super(pauseSignal, executor);
            this.adapter = adapter;
            this.options = options;
            this.model = model;
            this.auditResult = auditResult;
            this.ar = ar;
            this.demandSource = demandSource;
        }

        @Override
        public void execute() {
            Logger.debug(logger.buildLogMessage("startNetworkRequest calling adapter start: " + adapter.getCanonicalName() + "[" + options.getAdType() + "] fo = " + String.valueOf(options)));
            // The fetch starts at once. Its future completes when the adapter finishes or when the
            // listener below fails it.
            final SettableFuture<FetchResult> future = adapter.fetch(options);


            // listen to result to see if there are any cancellations
            resultFuture.addListener((nr, t) -> {
                if (t != null) {
                    if (t.getCause() instanceof TimeoutException) {
                        future.setException(new TimeoutException("The auction timed out"));
                    }
                }
            }, executor);

            // Start time for the latency values put into the load events.
            long start = System.currentTimeMillis();
            // A PMNAd in the options marks a programmatic fetch. FMP options carry an ExchangeBid
            // instead and take the other branch.
            boolean isProgrammatic = options.getPMNAd() != null;

            if (isProgrammatic) {
                AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                AuditEvent event = tracker.withNetworkAudit(tracker.eventFactory.create(AuditEventType.PMN_LOAD_REQUEST), model, auditResult, ar);
                tracker.dispatcher.sendEvent(event);
            } else {
                AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                AuditEvent event = tracker.withNetworkAudit(tracker.eventFactory.create(AuditEventType.FMP_LOAD_REQUEST), null, auditResult, ar);
                tracker.dispatcher.sendEvent(event);
            }

            // The listener runs on the executor once the fetch future completes, with either a
            // FetchResult or a throwable.
            SettableFuture.Listener listener = new FetchResultListener(this, isProgrammatic, start);
            future.addListener(new SettableFuture.ListenerRunnable(future, listener), executor);
        }

        /**
         * Turns one fetch outcome into load audit events with latency, then into the auction
         * result.
         */
        private class FetchResultListener implements SettableFuture.Listener<FetchResult> {

            private final boolean isPmn;
            private final long startedAt;
            private final NetworkRequestTask requestTask;

            FetchResultListener(NetworkRequestTask requestTask, boolean isPmn, long startedAt) {
                this.requestTask = requestTask;
                this.isPmn = isPmn;
                this.startedAt = startedAt;
            }

            @Override
            public void onComplete(FetchResult status, Throwable t) {
                if (isPmn) {
                    // Latency is the time in milliseconds from execute() to completion. Example:
                    // started at 5000 and completed at 5420 gives 420.
                    long time = (System.currentTimeMillis() - startedAt);
                    // A non-null status is a finished fetch, reported as success or failure. A
                    // null status with a throwable counts as a timeout when its cause is a
                    // TimeoutException, and as an error otherwise.
                    if (status != null) {
                        if (status.isSuccess()) {
                            AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                            AuditEvent event = tracker.withNetworkAudit(tracker.eventFactory.create(AuditEventType.PMN_LOAD_SUCCESS), requestTask.model, requestTask.auditResult, requestTask.ar);
                            event.params.put("latency", time);
                            tracker.dispatcher.sendEvent(event);
                        } else {
                            AuctionEventTracker.getInstance().trackPmnLoadError(requestTask.model, requestTask.auditResult, requestTask.ar, "The fetch was unsuccessful", time);
                        }
                    } else if (t != null) {
                        if (t.getCause() instanceof TimeoutException) {
                            AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                            AuditEvent event = tracker.withNetworkAudit(tracker.eventFactory.create(AuditEventType.PMN_LOAD_TIMEOUT), requestTask.model, requestTask.auditResult, requestTask.ar);
                            event.params.put("latency", time);
                            tracker.dispatcher.sendEvent(event);
                        } else {
                            AuctionEventTracker.getInstance().trackPmnLoadError(requestTask.model, requestTask.auditResult, requestTask.ar, "The following error arose when fetching the network: " + t.getMessage(), time);
                        }
                    }
                } else {
                    // Same classification as the PMN branch, but the events are FMP ones and carry
                    // no network model.
                    long time = (System.currentTimeMillis() - startedAt);
                    if (status != null) {
                        if (status.isSuccess()) {
                            AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                            AuditEvent event = tracker.withNetworkAudit(tracker.eventFactory.create(AuditEventType.FMP_LOAD_SUCCESS), null, requestTask.auditResult, requestTask.ar);
                            event.params.put("latency", time);
                            tracker.dispatcher.sendEvent(event);
                        } else {
                            AuctionEventTracker.getInstance().trackFmpLoadError(requestTask.auditResult, requestTask.ar, "The fetch was unsuccessful", time);
                        }
                    } else if (t != null) {
                        if (t.getCause() instanceof TimeoutException) {
                            AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                            AuditEvent event = tracker.withNetworkAudit(tracker.eventFactory.create(AuditEventType.FMP_LOAD_TIMEOUT), null, requestTask.auditResult, requestTask.ar);
                            event.params.put("latency", time);
                            tracker.dispatcher.sendEvent(event);
                        } else {
                            AuctionEventTracker.getInstance().trackFmpLoadError(requestTask.auditResult, requestTask.ar, "The following error arose when fetching the network: " + t.getMessage(), time);
                        }
                    }
                }

                if (status != null) {
                    if (status.isSuccess()) {
                        Logger.debug("AuctionAgent - Fetch succeeded for network: " + requestTask.model.name);
                    } else {
                        Logger.debug("AuctionAgent - Fetch failed for network: " + requestTask.model.name);
                    }
                } else {
                    // Assumes t is non-null whenever status is null, since its message is read
                    // here.
                    Logger.debug("AuctionAgent" + String.format(" - There was an error while fetching \"%s\" with fo=%s. Error - %s", requestTask.model.name, requestTask.options, t.getMessage()));
                    // The throwable becomes a failed FetchResult, so the auction still gets a
                    // NetworkResult. A TimeoutException cause gives TIMEOUT.
                    if (t.getCause() instanceof TimeoutException) {
                        status = new FetchResult(new FetchFailure(RequestFailure.TIMEOUT, "Request timed out"));
                    } else {
                        // Any other exception becomes a SKIPPED failure using the cause's message,
                        // or its own when it has no cause.
                        status = new FetchResult(RequestFailure.SKIPPED, (t.getCause() != null ? t.getCause() : t).getMessage());
                    }
                }

                // Every completed fetch reaches setAuctionResult, whatever its outcome.
                requestTask.setAuctionResult(status);
            }
        }

        private void setAuctionResult(FetchResult fetchResult) {
            AuctionAgent auctionAgent = AuctionAgent.this;
            // resultFuture completes normally with a NetworkResult even when the fetch failed. The
            // failure travels inside the FetchResult, not as an exception.
            if (fetchResult.isSuccess()) {
                // The label depends on the adapter's canonical name: the marketplace adapter gets
                // the marketplace label, and any other adapter gets the PMN label.
                Logger.automation("Auction finished with a " + (Network.FYBERMARKETPLACE.getCanonicalName().equals(adapter.getCanonicalName()) ? "Fyber Marketplace" : "PMN") + " fill for " + options.getAdType());
            }
            // Tracking URLs, price, impression id, advertiser domain, creative id and campaign id
            // are copied from the auction response, and the demand source from the task.
            auctionAgent.resultFuture.set(
                    new NetworkResult.Builder(fetchResult, model, adapter)
                            .setTrackingUrls(ar.trackingUrls)
                            .setPricingValue(ar.pricingValue)
                            .setDemandSource(demandSource)
                            .setImpressionId(ar.impressionId)
                            .setAdvertiserDomain(ar.advertiserDomain)
                            .setCreativeId(ar.creativeId)
                            .setCampaignId(ar.campaignId)
                            .build()
            );

            // On failure the log reads the FetchFailure message carried by the result.
            logger.log("setAuctionResult finished: %s  - ct: [%s] %s", adapter.getCanonicalName(), options.getAdType(), (fetchResult.isSuccess() ? "success" : "failed: " + fetchResult.getFetchFailure().message));
        }
    }


    /**
     * Uses the same deadline as scheduleTimeout and goes negative once the budget is spent.
     * Example: startTime 10000 and timeoutMillis 5000 give 2500 at time 12500 and -600 at 15600.
     */
    public final long getRemainingMillis() {
        return (startTime + timeoutMillis) - System.currentTimeMillis();
    }
}
