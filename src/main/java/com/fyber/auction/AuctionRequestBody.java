/*
 * Builds the JSON parts of an auction request: the mediation waterfall with each network's
 * outcome, the list of programmatic networks and per-session user stats, alongside device info
 * held for the marketplace. Each to...Json method turns one input into a JSONArray. The waterfall
 * and programmatic builders log a JSONException and return whatever they built before it. The
 * session builder throws it to its caller instead.
 */
package com.fyber.auction;

import android.text.TextUtils;

import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionState;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import com.fyber.marketplace.adapter.api.DeviceInfo;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionRequestBody {

    /**
     * Starts as an empty object, and no method in this class writes to it.
     */
    public JSONObject extras = new JSONObject();

    /**
     * Both fields hold the same marketplace params
     */
    public final DeviceInfo marketplaceParams;
    public final DeviceInfo marketplaceParamsAlias;

    public AuctionRequestBody(DeviceInfo marketplaceParams) {

        this.marketplaceParams = marketplaceParams;
        this.marketplaceParamsAlias = marketplaceParams;
    }

    /**
     * Each network result becomes one entry holding its outcome, placement id, instance data and
     * rank. Only a result equal to the audit's winner also gets winner=true. Results whose failure
     * maps to no outcome are dropped, so the array can be shorter than networkResults.
     */
    public final JSONArray toWaterfallJson(WaterfallAuditResult waterfallAuditResult) {
        JSONArray waterfall = new JSONArray();

        try {
            NetworkResult winnerResult = waterfallAuditResult.winner;
            List<NetworkResult> networkResults = waterfallAuditResult.networkResults;

            for (NetworkResult networkResult : networkResults) {
                FetchResult fetchResult = networkResult.getFetchResult();

                String status = null;
                if (fetchResult.isSuccess()) {
                    status = "fill";
                } else {
                    // Outcome is chosen by the ordinal of the failure's error type
                    switch (fetchResult.getFetchFailure().requestFailure.ordinal()) {
                        case 2:
                            status = "timeout";
                            break;
                        // Two different ordinals lead to the same adapter_failure outcome.
                        case 4:
                        case 11:
                            status = "adapter_failure";
                            break;
                        // Clearing the status here makes the isEmpty check below drop this result
                        // from the array.
                        case 7:
                            status = null;
                            break;
                        case 8:
                            status = "capped";
                            break;
                        // Every ordinal not listed above is reported as no_fill.
                        default:
                            status = "no_fill";
                            break;
                    }
                }

                // Results without an outcome are not sent to the server
                if (!TextUtils.isEmpty(status)) {
                    JSONObject wf = new JSONObject();
                    wf.put("request_outcome", status);
                    // When the winner is null, equals returns false for every result, so no entry
                    // is marked as the winner.
                    if (networkResult.equals(winnerResult)) {
                        wf.put("winner", true);
                    }
                    NetworkModel networkModel = networkResult.getNetworkModel();
                    wf.put("placement_id", networkModel.getPlacementId());
                    // Nests the instance data map as a JSON object under instance_data.
                    wf.put("instance_data", new JSONObject(networkModel.instanceData));
                    wf.put("rank", networkModel.rank);
                    waterfall.put(wf);
                }
            }
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting mediation bids to json", e);
        }

        return waterfall;
    }

    /**
     * An entry needs an id, an app id and a placement. The session is optional and is left out
     * when empty. As with the waterfall, a JSONException keeps the entries built so far.
     */
    public final JSONArray toProgrammaticJson(List<ProgrammaticNetworkInfo> programmaticModels) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (ProgrammaticNetworkInfo pmnInfo : programmaticModels) {

                // Skipping networks with missing compulsory fields
                if (pmnInfo == null || TextUtils.isEmpty(pmnInfo.pmnId)
                        || TextUtils.isEmpty(pmnInfo.pmnAppId)
                        || TextUtils.isEmpty(pmnInfo.pmnPlacement)) {
                    // A null entry shows up as "null" in this message through string
                    // concatenation.
                    Logger.debug("Skipping network, as it has missing compulsory fields - " + pmnInfo);
                    continue;
                }

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("pmn_id", pmnInfo.pmnId);
                jsonObject.put("pmn_app_id", pmnInfo.pmnAppId);
                jsonObject.put("pmn_placement", pmnInfo.pmnPlacement);

                if (!TextUtils.isEmpty(pmnInfo.pmnSession)) {
                    jsonObject.put("pmn_session", pmnInfo.pmnSession);
                }

                jsonObject.put("instance_data", new JSONObject(pmnInfo.instanceData));

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting programmatic bids to json", e);
        }

        return jsonArray;
    }

    /**
     * Adds one object per tracked session. Ages are all measured against the same currentTime, so
     * the entries share one reference point. Unlike the other builders, this method passes JSON
     * errors on to the caller.
     */
    public final JSONArray toSessionJson(UserSessionTracker sessionTracker,
                                    Constants.AdType adType, long currentTime) throws JSONException {
        JSONArray sessionJson = new JSONArray();

        Collection<UserSessionState> sessionStates = sessionTracker.getAllSessions();
        for (UserSessionState sessionState : sessionStates) {
            JSONObject sessionObject = new JSONObject();
            sessionObject.put("age", sessionState.getAge(currentTime));
            sessionObject.put("dur", sessionState.getDuration());
            sessionObject.put("imp", sessionState.impressionsFor(adType));
            sessionObject.put("cli", sessionState.clicksFor(adType));
            // Completions are sent only for rewarded ads. Every other ad type sends 0.
            sessionObject.put("com", adType == Constants.AdType.REWARDED ? sessionState.getCompletions() : 0);

            sessionJson.put(sessionObject);
        }

        return sessionJson;
    }
}
