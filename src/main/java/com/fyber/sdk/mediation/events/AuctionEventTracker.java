/*
 * Builds audit events for SDK start, auctions, ad loads, banner refreshes and show attempts, and
 * hands them to the event dispatcher. Each track method gets an event of one type from the
 * factory, sets request info from the mediation request, and sets event params either to one
 * network's info or to the waterfall's audit data. It then adds extra key-value params and sends
 * the event. The with* and build* helpers do the filling and return the same event, so calls can
 * be chained. Only the SDK start event goes through dispatch, which adds device attributes and
 * framework info on a separate thread; the other events are sent as they are.
 */
package com.fyber.sdk.mediation.events;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.auction.AuctionResponse;
import com.fyber.auction.AuctionResponseHandler;
import com.fyber.config.adunit.WaterfallEntry;
import com.fyber.config.ConfigNode;
import com.fyber.config.EventsConfig;
import com.fyber.events2.EventDispatcher;
import com.fyber.events.params.AdHeaders;
import com.fyber.events.params.AuditPayload;
import com.fyber.events.params.FrameworkInfo;
import com.fyber.events.params.NetworkInfo;
import com.fyber.events.params.RequestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class AuctionEventTracker {
    /**
     * Must be assigned before getInstance is called, because getInstance throws while it is null.
     */
    public static AuctionEventTracker instance;

    public final AuditEvent.Factory eventFactory;
    public final Utils.Helper utils;
    public final EventDispatcher dispatcher;
    public final DeviceAttributesProvider attributes;

    public AuctionEventTracker(AuditEvent.Factory eventFactory,
                               Utils.Helper utils,
                               EventDispatcher dispatcher,
                               DeviceAttributesProvider attributes) {
        this.eventFactory = eventFactory;
        this.utils = utils;
        this.dispatcher = dispatcher;
        this.attributes = attributes;
    }

    /**
     * Replaces the event's params with the network info of the entry's network model and returns
     * the same event.
     */
    public final AuditEvent applyAdNetworkInfo(AuditEvent event, WaterfallEntry waterfallEntry){
        NetworkModel networkModel = waterfallEntry.networkModel;
        event.eventParams = buildNetworkInfo(networkModel);
        return event;
    }

    /**
     * Sends on a new thread because dispatch collects device attributes, which can wait up to five
     * seconds for advertising data; the caller returns at once.
     */
    public void trackSdkStart(){

        final AuditEvent event = eventFactory.create(AuditEventType.SDK_START);

        new Thread(
          () -> dispatch(event)
        ).start();

    }

    /**
     * Synchronized on the class; throws a NullPointerException with a message, rather than
     * returning null, when no instance has been set.
     */
    public synchronized static AuctionEventTracker getInstance(){
        if (instance == null) {
            throw new NullPointerException("Analytics module was not initialized");
        }
        return instance;
    }

    /**
     * Makes the events config the parent of the dispatcher's remote config so it can supply
     * fallback values. A cyclic parent chain is caught and logged, so this call never throws for
     * it.
     */
    public void setFallbackProvider(EventsConfig eventsConfig) {
        try {
            this.dispatcher.remoteConfig.setParent(eventsConfig);
        } catch (ConfigNode.CyclicConfigException e) {
            Logger.error("The analytics events fallback provider cannot be set - default values will be used");
        }
    }


    /**
     * Merges the device attributes into the event params, overwriting keys already there, then
     * attaches framework info for a non-native framework before sending.
     */
    private void dispatch(AuditEvent event){
        Map<String, ?> attributes = this.attributes.getAttributes();
        event.params.putAll(attributes);

        String frameworkName = Framework.framework;

        // A null framework name or "native" gets no framework info.
        if(frameworkName != null && !frameworkName.equals("native")) {

            // An unknown framework name throws. On the trackSdkStart thread this ends the thread, and the
            // event is never sent.
            FrameworkInfo.FrameworkType frameworkType = FrameworkInfo.FrameworkType.frameworks.get(frameworkName);
            if (frameworkType == null) {
                throw new IllegalArgumentException(frameworkName);
            }

            String frameworkVersion = Framework.frameworkVersion;
            String pluginVersion = Framework.pluginVersion;
            // A missing plugin version is sent as "unknown", while a missing framework version is
            // passed on as null.
            if(pluginVersion == null){
                pluginVersion = "unknown";
            }

            event.frameworkInfo = new FrameworkInfo(frameworkType, frameworkVersion, pluginVersion);
        }

        dispatcher.sendEvent(event);
    }


    /**
     * No network is passed, so the params carry the audit data. The error text goes under
     * error_message, and the ad headers come from the response if there is one.
     */
    public void trackAuctionPmnFailure(WaterfallAuditResult auditResult, AuctionResponse auctionResponse, String error){
        AuditEvent event = eventFactory.create(AuditEventType.AUCTION_PMN_RESPONSE_FAILURE);
        event = withNetworkAudit(event, null, auditResult, auctionResponse);

        event.params.put("error_message", error);

        dispatcher.sendEvent(event);
    }

    /**
     * Copies the request, session and placement ids from the request and maps its ad type to an ad
     * format.
     */
    public final RequestInfo buildRequestInfo(MediationRequest mediationRequest){
        String requestId = mediationRequest.getRequestId();
        String sessionId = mediationRequest.getMediationSessionId();
        Integer placementId = mediationRequest.getPlacementId();

        return new RequestInfo(requestId, sessionId,
                RequestInfo.AdFormat.fromAdType(mediationRequest.getAdType()), placementId);
    }

    public void trackAuctionServerError(AuctionResponseHandler handler, WaterfallAuditResult result){
        AuditEvent event = eventFactory.create(AuditEventType.AUCTION_SERVER_ERROR);
        event.requestInfo = buildRequestInfo(result.mediationRequest);

        // Reported as -1 when no handler is given.
        int statusCode = -1;
        if(handler != null){
            statusCode = handler.lastStatusCode;
        }

        event.params.put("status_code", statusCode);

        event.eventParams = new AuditPayload(result.getAuditData());
        dispatcher.sendEvent(event);
    }

    /**
     * Sets request info, then params: the winner's network info if the waterfall has a winner,
     * otherwise the full audit data.
     */
    public final AuditEvent withAuditResult(AuditEvent event, WaterfallAuditResult auditResult){
        event.requestInfo = buildRequestInfo(auditResult.mediationRequest);
        if(auditResult.hasWinner()){
            NetworkModel networkModel = auditResult.winner.getNetworkModel();
            event.eventParams = buildNetworkInfo(networkModel);
        } else{
            event.eventParams = new AuditPayload(auditResult.getAuditData());
        }
        return event;
    }

    /**
     * Works like withAuditResult, but the caller picks the network, and a null network gives audit
     * data. It also sets the ad headers from the auction response.
     */
    public final AuditEvent withNetworkAudit(AuditEvent event, NetworkModel networkModel, WaterfallAuditResult auditResult, AuctionResponse auctionResponse){
        event.requestInfo = buildRequestInfo(auditResult.mediationRequest);

        if(networkModel != null){
            event.eventParams = buildNetworkInfo(networkModel);
        } else{
            event.eventParams = new AuditPayload(auditResult.getAuditData());
        }

        event = withAuditHeaders(event, auctionResponse);

        return event;
    }

    public void trackAuctionTimeout(WaterfallAuditResult auditResult){
        AuditEvent event = eventFactory.create(AuditEventType.AUCTION_TIMEOUT);
        event.requestInfo = buildRequestInfo(auditResult.mediationRequest);
        event.eventParams = new AuditPayload(auditResult.getAuditData());
        // The timeout reported is the one configured on the placement's default ad unit.
        int auctionTimeout = auditResult.placement.getDefaultAdUnit().getAuctionTimeout();

        event.params.put("auction_timeout", auctionTimeout);

        dispatcher.sendEvent(event);
    }

    public void trackBannerRefreshNoFill(MediationRequest request){
        AuditEvent event = eventFactory.create(AuditEventType.BANNER_REFRESH_NO_FILL);

        event.requestInfo = buildRequestInfo(request);

        Integer refresthInterval = request.getBannerRefreshInterval();
        event.params.put("refresh_interval", refresthInterval);

        dispatcher.sendEvent(event);
    }


    /**
     * Reduces a network model to its name, its network id as text, its third-party placement id,
     * its bid and its CPM. A CPM of -1 and a bid of 0 are sent as null; for example, cpmRate -1
     * and bidAmount 250 give a null CPM and a bid of 250.
     */
    public final NetworkInfo buildNetworkInfo(NetworkModel networkModel){
        String networkName = networkModel.name;

        String networkInstanceId = String.valueOf(networkModel.networkId);

        String tpnPlacementId = networkModel.getPlacementId();

        Integer cpmRate = networkModel.cpmRate;
        Integer bidAmount = networkModel.bidAmount;

        if(cpmRate == -1){
            cpmRate = null;
        }

        if(bidAmount == 0){
            bidAmount = null;
        }

        return new NetworkInfo(networkName, networkInstanceId, tpnPlacementId, bidAmount, cpmRate);
    }


    /**
     * Tracks a ShowAttempt event.
     * @param auditResult can be null
     */
    public void trackShowAttempt(Constants.AdType adType, int mediationPlacementId, WaterfallAuditResult auditResult){
        AuditEvent event = eventFactory.create(AuditEventType.SHOW_ATTEMPT);

        // Without an audit result only the ad format and placement id are known, so the request
        // and session ids are null.
        if(auditResult != null){
            event.requestInfo = buildRequestInfo(auditResult.mediationRequest);
        }
        else{
            event.requestInfo = new RequestInfo(null, null, RequestInfo.AdFormat.fromAdType(adType), mediationPlacementId);
        }

        dispatcher.sendEvent(event);

    }




    public final AuditEvent withAuditHeaders(AuditEvent event, AuctionResponse auctionResponse){
        // An absent response is treated as having no headers, so every ad header field becomes
        // null.
        Map<String, String> headers = Collections.emptyMap();
        if(auctionResponse != null){
            headers = auctionResponse.headers;
        }

        // Each field is read from the response header of that name, and a missing header gives
        // null.
        AdHeaders adHeaders = new AdHeaders(
                headers.get("X-IA-AdNetwork"),
                headers.get("X-IA-Adomain"),
                headers.get("X-IA-Campaign-ID"),
                headers.get("X-IA-Creative-ID"),
                headers.get("X-IA-Session")
        );


        event.adHeaders = adHeaders;

        return event;
    }



    /**
     * Uses the given network's info and adds latency, error_message and the response's ad headers.
     */
    public void trackPmnLoadError(NetworkModel networkModel, WaterfallAuditResult auditResult, AuctionResponse auctionResponse, String error, long latency){
        AuditEvent event = eventFactory.create(AuditEventType.PMN_LOAD_ERROR);

        event = withNetworkAudit(event, networkModel, auditResult, auctionResponse);

        event.params.put("latency",latency);

        event.params.put("error_message", error);

        dispatcher.sendEvent(event);
    }

    public void trackAuctionFmpFailure(WaterfallAuditResult auditResult, AuctionResponse auctionResponse, String error){
        AuditEvent event = eventFactory.create(AuditEventType.AUCTION_FMP_RESPONSE_FAILURE);
        event = withNetworkAudit(event, null, auditResult, auctionResponse);

        event.params.put("error_message", error);


        dispatcher.sendEvent(event);
    }



    /**
     * Same shape as trackPmnLoadError but with no network, so the params carry the audit data.
     */
    public void trackFmpLoadError(WaterfallAuditResult auditResult, AuctionResponse auctionResponse, String error, long latency){
        AuditEvent event = eventFactory.create(AuditEventType.FMP_LOAD_ERROR);


        event = withNetworkAudit(event, null, auditResult, auctionResponse);

        event.params.put("latency",latency);

        event.params.put("error_message", error);

        dispatcher.sendEvent(event);
    }


    /**
     * The params come from the waterfall entry and the request info from the request; the two
     * calls set different fields, so their order does not matter.
     */
    public void trackTpnFetchNoFill(MediationRequest mediationRequest, WaterfallEntry waterfallEntry, long latency){
        AuditEvent event = eventFactory.create(AuditEventType.TPN_FETCH_NOFILL);

        event = applyAdNetworkInfo(event, waterfallEntry);

        event.requestInfo = buildRequestInfo(mediationRequest);

        event.params.put("latency",latency);

        dispatcher.sendEvent(event);
    }

    /**
     * Fills the event as withAuditResult does, then adds the age and latency params.
     */
    public final AuditEvent withAgeAndLatency(AuditEvent event, WaterfallAuditResult auditResult, long latency, long age) {
        event = withAuditResult(event, auditResult);

        event.params.put("age", age);
        event.params.put("latency",latency);
        return event;
    }

    /**
     * Maps BANNER, REWARDED and INTERSTITIAL to short codes in the set's iteration order and skips
     * any other type; an empty set gives an empty list.
     */
    public final List<String> toNetworkTypeNames(EnumSet<Constants.AdType> adTypes){
        ArrayList<String> networkTypes = new ArrayList<>();
        for(Constants.AdType adType: adTypes){
            switch(adType){
                case BANNER:
                    networkTypes.add("BAN");
                    break;
                case REWARDED:
                    networkTypes.add("RW");
                    break;
                case INTERSTITIAL:
                    networkTypes.add("INT");
                    break;
            }
        }
        return networkTypes;
    }
}
