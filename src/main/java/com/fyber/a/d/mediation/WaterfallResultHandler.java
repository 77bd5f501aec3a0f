/*
 * Handles the outcome of one mediation waterfall for a placement and turns it into an ad show or a
 * failure report. onResult runs when the bound future completes. An exception sends a
 * REQUEST_ERROR ShowEvent. A result with a winner asks the winning adapter to show, registers the
 * display and attaches listeners to it. A result without a winner sends a NO_FILL display failure
 * unless the request was cancelled. When the display reports back, onAdDisplayed either records a
 * past impression and schedules an endpoint request, or auto-requests again, and then announces
 * invalidated fills; all listeners run on the manager's executor service.
 */
package com.fyber.a.d.mediation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fyber.auction.AuctionResponse;
import com.fyber.concurrency.FetchFutureBinder;
import com.fyber.concurrency.ListenableFuture;
import com.fyber.mediation.config.EndpointRequest;
import com.fyber.sdk.mediation.adunit.impressions.PastImpressionsStore;
import com.fyber.sdk.mediation.events.AuctionEventTracker;
import com.fyber.sdk.mediation.events.AuditEvent;
import com.fyber.sdk.mediation.events.AuditEventType;
import com.fyber.support.RetryTimer;
import com.fyber.tracking.AdLifecycleEventStream;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WaterfallResultHandler extends FetchFutureBinder.TaskWithResult<WaterfallAuditResult>
{
    public final Constants.AdType adType;
    public final MediationConfig mediationConfig;
    public final MediationManager mediationManager;
    public final int placementId;
    /**
     * Copied onto the audit result in onResult before any tracking uses that result.
     */
    public final long requestTime;
    /**
     * May be null, in which case the request keeps its own rewarded options.
     */
    public final RewardedOptions rewardedOptions;
    
    public WaterfallResultHandler(final MediationManager mediationManager, final ListenableFuture resultFuture, final MediationConfig mediationConfig, final Constants.AdType adType, final int placementId, final long requestTime, final RewardedOptions rewardedOptions) {
        super(resultFuture);
        this.mediationManager = mediationManager;
        this.mediationConfig = mediationConfig;
        this.adType = adType;
        this.placementId = placementId;
        this.requestTime = requestTime;
        this.rewardedOptions = rewardedOptions;
    }
    
    /**
     * Wrapper so the close listener lambda can call the static MediationManager method with this
     * handler's manager.
     */
    private void requestInvalidatedFills(final Set<Integer> placementIds, final Constants.AdType adType) {
        MediationManager.requestInvalidatedFills(this.mediationManager, placementIds, adType);
    }
    
    /**
     * Runs when the display's adDisplayedListener completes. The invalidated fills are taken from
     * the parser before branching, so both branches and the final event loop use the same set.
     */
    private void onAdDisplayed(final MediateResponseParser mediateResponseParser, final Constants.AdType adType, final int placementId, final NetworkModel networkModel, final MediationRequest mediationRequest, final NetworkResult networkResult, final WaterfallAuditResult waterfallAuditResult, final AdDisplay adDisplay, final Boolean displayed, final Throwable error) {
        final Set<Integer> invalidatedFills = mediateResponseParser.removeInvalidatedFills(adType);
        // Both null and false take the else branch, which means the display did not happen.
        if (displayed == Boolean.TRUE) {
            final MediateEndpointRequester mediateEndpointRequester = this.mediationManager.mediateEndpointRequester;
            // A new timer is created for each displayed ad, and it runs the endpoint request at
            // once because the delay is 0.
            final RetryTimer retryTimer = new RetryTimer(new EndpointRequest(mediateEndpointRequester), new RetryTimer.BackoffPolicy(2.0, 4L, TimeUnit.SECONDS), mediateEndpointRequester.executorService);
            synchronized (retryTimer) {
                retryTimer.scheduleWithDelay(0, TimeUnit.SECONDS);
            }
            final PastImpressionsStore impressionsStore = this.mediationManager.mediateEndpointRequester.impressionsStore;
            long insert;
            // Locking on the store serializes inserts from all handlers sharing it; the database
            // is opened and closed inside the lock.
            synchronized (impressionsStore) {
                SQLiteDatabase writableDatabase = null;
                try {
                    writableDatabase = impressionsStore.databaseHelper.getWritableDatabase();
                    final ContentValues values = new ContentValues();
                    values.put("placement_id", Integer.valueOf(placementId));
                    values.put("ad_unit_id", Integer.valueOf(networkModel.adUnitId));
                    values.put("network_id", Integer.valueOf(networkModel.networkId));
                    // Stored in epoch seconds; for example, 5500 ms becomes 5.
                    values.put("timestamp", Long.valueOf(new Date().getTime() / 1000L));
                    // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
                    insert = writableDatabase.insert("past_impressions", null, values);
                } catch (final SQLiteException e) {
                    Logger.error("SQLiteException when inserting in the database", e);
                    // Exceptions are mapped to -1 so the check below treats them the same as a
                    // failed insert.
                    insert = -1L;
                } catch (final RuntimeException e) {
                    Logger.error("RuntimeException when inserting in the database", e);
                    insert = -1L;
                } finally {
                    // The null check covers getWritableDatabase throwing before a database was
                    // obtained.
                    if (writableDatabase != null) {
                        writableDatabase.close();
                    }
                }
            }
            // A row id of -1 gives false, and any positive row id gives true.
            mediationRequest.setImpressionStoreUpdated(insert > 0L);
            // Only banner refreshes report BANNER_REFRESH_SUCCESS; other requests skip this event.
            if (mediationRequest.isRefresh() && Constants.AdType.BANNER == adType) {
                final AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                final AuctionResponse auctionResponse = waterfallAuditResult.auctionResponse;
                final AuditEvent event = tracker.eventFactory.create(AuditEventType.BANNER_REFRESH_SUCCESS);
                event.requestInfo = tracker.buildRequestInfo(mediationRequest);
                event.eventParams = tracker.buildNetworkInfo(networkResult.getNetworkModel());
                final Integer refreshInterval = mediationRequest.getBannerRefreshInterval();
                event.params.put("refresh_interval", refreshInterval);
                final double pricingValue = networkResult.getPricingValue();
                // A zero price is sent as a null ecpm; for example, 0.0 becomes null and 1.25
                // stays 1.25.
                final Double ecpm = pricingValue != 0.0 ? Double.valueOf(pricingValue) : null;
                event.params.put("ecpm", ecpm);
                tracker.dispatcher.sendEvent(tracker.withAuditHeaders(event, auctionResponse));
            }
            // For a displayed ad, the invalidated fills are re-requested only after it closes.
            adDisplay.closeListener.addListener(() -> this.requestInvalidatedFills(invalidatedFills, adType), this.mediationManager.executorService);
        }
        else if (this.mediationManager.autoRequestController.isAutoRequestEnabled(adType, placementId)) {
            this.mediationManager.autoRequest(mediationRequest);
            MediationManager.requestInvalidatedFills(this.mediationManager, invalidatedFills, adType);
        }
        // Runs after either branch and also when neither branch ran; an empty set sends nothing.
        for (final int invalidatedPlacementId : invalidatedFills) {
            this.mediationManager.adLifecycleEventStream.events.sendEvent(new AdLifecycleEventStream.FillInvalidatedEvent(adType, invalidatedPlacementId));
        }
    }
    
    @Override
    public void onResult(final WaterfallAuditResult waterfallAuditResult, final Exception ex) {
        final MediateResponseParser mediateResponseParser = this.mediationConfig.getMediateResponseParser();
        if (ex != null) {
            Logger.error("MediationManager - Mediation Failed", ex);
            final DisplayResult displayResult = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, ex.getMessage(), RequestFailure.UNKNOWN));
            // The error path returns before reading waterfallAuditResult and tracks the show
            // attempt with null, including for banners.
            this.mediationManager.adLifecycleEventStream.events.sendEvent(new AdLifecycleEventStream.ShowEvent(this.adType, this.placementId, displayResult));
            AuctionEventTracker.getInstance().trackShowAttempt(this.adType, this.placementId, null);
            return;
        }
        waterfallAuditResult.requestTime = this.requestTime;
        // Done only on the success path, before any show or failure handling.
        mediateResponseParser.removeCachedPlacement(this.placementId, this.adType);
        Logger.info("MediationManager - got waterfall result");
        final RewardedOptions rewardedOptions = this.rewardedOptions;
        final MediationRequest mediationRequest = waterfallAuditResult.mediationRequest;
        if (rewardedOptions != null) {
            mediationRequest.setRewardedOptions(rewardedOptions);
        }
        // Banners are not tracked as show attempts on the success path.
        if (this.adType != Constants.AdType.BANNER) {
            AuctionEventTracker.getInstance().trackShowAttempt(this.adType, this.placementId, waterfallAuditResult);
        }
        if (waterfallAuditResult.hasWinner()) {
            Logger.info("MediationManager - waterfall has a fill");
            final NetworkResult networkResult = waterfallAuditResult.winner;
            Logger.info(String.format("Winner - Network: %s", networkResult.getNetworkAdapter().getMarketingName()));
            Logger.info("MediationManager - calling network show on adapter: " + networkResult.getNetworkAdapter());
            // Refresh requests skip the SHOW_AD_INSTANCE_ATTEMPT event.
            if (!mediationRequest.isRefresh()) {
                final AuctionEventTracker tracker = AuctionEventTracker.getInstance();
                final AuditEvent event = tracker.withAuditHeaders(tracker.withAuditResult(tracker.eventFactory.create(AuditEventType.SHOW_AD_INSTANCE_ATTEMPT), waterfallAuditResult), waterfallAuditResult.auctionResponse);
                tracker.dispatcher.sendEvent(event);
            }
            final NetworkModel networkModel = networkResult.getNetworkModel();
            // Show uses the winning network model's ad type and placement id, not this handler's
            // fields.
            final AdDisplay show = networkResult.getNetworkAdapter().show(mediationRequest, networkModel.adType, networkModel.getPlacementId());
            // The display is registered and attached to the request before the ShowEvent is
            // sent.
            this.mediationManager.registerDisplay(mediateResponseParser, show, this.adType);
            mediationRequest.addDisplay(show);
            this.mediationManager.adLifecycleEventStream.events.sendEvent(new AdLifecycleEventStream.ShowEvent(waterfallAuditResult, show));
            // The lambda captures the values it needs, so onAdDisplayed can run later on the
            // manager's executor.
            show.adDisplayedListener.addListener((SettableFuture.Listener<Boolean>) (displayed, error) -> this.onAdDisplayed(mediateResponseParser, this.adType, this.placementId, networkModel, mediationRequest, networkResult, waterfallAuditResult, show, displayed, error), this.mediationManager.executorService);
            // Checked once at result time; if enabled, the same request is re-sent after the ad
            // closes, and banners never qualify.
            if (this.mediationManager.autoRequestController.isAutoRequestEnabled(this.adType, this.placementId)) {
                show.closeListener.addListener(() -> this.retryRequest(mediationRequest), this.mediationManager.executorService);
            }
        }
        else if (!mediationRequest.isCancelled()) {
            final DisplayResult displayResult = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, "No fill for this request", RequestFailure.NO_FILL));
            mediationRequest.sendDisplayFailed(displayResult);
            // For a banner refresh, the request still gets its display failure, but no lifecycle
            // ShowEvent is sent.
            if (!mediationRequest.isRefresh() || this.adType != Constants.AdType.BANNER) {
                this.mediationManager.adLifecycleEventStream.events.sendEvent(new AdLifecycleEventStream.ShowEvent(this.adType, this.placementId, displayResult));
            }
        }
    }
    
    /**
     * Used as the close-listener body so auto-request runs with the original request.
     */
    private void retryRequest(final MediationRequest mediationRequest) {
        this.mediationManager.autoRequest(mediationRequest);
    }
}
