package com.fyber.fairbid.sdk.placements;

import com.fyber.auction.AuctionResponse;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.Collections;
import java.util.List;

/**
 * The outcome of a request for a placement: each network's result, and the winner if one filled.
 */
public class WaterfallAuditResult {
    public final Placement placement;
    public final MediationRequest mediationRequest;
    /**
     * Empty, never null, until the results are set.
     */
    public List<NetworkResult> networkResults = Collections.emptyList();
    public NetworkResult winner;
    /** The auction's answer, once it has one. */
    public AuctionResponse auctionResponse;
    /** When the request filled, and when the show of its ad was asked for. */
    public long fillTimestamp;
    public long requestTime;

    public WaterfallAuditResult(Placement placement, MediationRequest mediationRequest) {
        this.placement = placement;
        this.mediationRequest = mediationRequest;
    }

    /** Takes the waterfall's results; the first one flagged as a winner wins, filled now. */
    public void setNetworkResults(List<NetworkResult> networkResults) {
        this.networkResults = networkResults;
        // Only the first flagged result wins, and fillTimestamp is set only then, otherwise it
        // stays 0. A later call with no winner leaves an earlier winner and its timestamp as they
        // were.
        for (NetworkResult networkResult : networkResults) {
            if (networkResult.winner) {
                winner = networkResult;
                fillTimestamp = System.currentTimeMillis();
                return;
            }
        }
    }

    public Constants.AdType getAdType() {
        return placement.getAdType();
    }

    public int getPlacementId() {
        return placement.getId();
    }

    public boolean hasWinner() {
        return winner != null;
    }

    /** Whether the waterfall (traditional mediation) filled. */
    public boolean hasTmnFill() {
        // Same test as hasWinner.
        return winner != null;
    }

    /** The audit payload: the id of the ad unit that served the request. */
    public int getAuditData() {
        // With no ad units, this is AdUnit.EMPTY's id.
        return placement.getDefaultAdUnit().id;
    }
}
