/*
 * Runs a sequential mediation waterfall for one placement. Each configured network gets a
 * WaterfallEntry bound to an adapter from the pool, and entries are fetched one after another
 * through a shared iterator until one fills, the list runs out, or an overall timeout fires. Fetch
 * outcomes arrive on the scheduled executor in onFetchComplete, which records them on the entry;
 * the listener installed on each entry routes result changes into onEntryFetched, which either
 * stops everything on a fill or starts the next entry. completeWaterfall turns all entries into
 * NetworkResults and sets resultFuture, guarded so it completes only once.
 */
package com.fyber.config.adunit;

import com.fyber.sdk.mediation.events.AuctionEventTracker;
import com.fyber.sdk.mediation.events.AuditEvent;
import com.fyber.sdk.mediation.events.AuditEventType;
import com.fyber.events.params.AdapterErrorCode;
import com.fyber.concurrency.FetchFutureBinder;
import com.fyber.sdk.mediation.adunit.impressions.PastImpressionsStore;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdRequest {
    public final AdapterPool adapterPool;
    public final List<NetworkModel> fallbackNetworks;
    public final ScheduledExecutorService scheduledExecutor;
    public final List<NetworkModel> networks;
    public final PastImpressionsStore capLimiter;
    public final Placement placement;
    public final SettableFuture<List<NetworkResult>> resultFuture;
    /**
     * Overall waterfall budget in milliseconds, read by scheduleAuditTimeout; the builder leaves
     * it at 0 unless set.
     */
    public final int auditTimeoutMs;
    public final Utils.Clock timingUtils;
    public final AuctionEventTracker eventReporter;
    /**
     * Insertion order follows the networks list, and adapterIterator walks this same collection,
     * so it is also the fetch order.
     */
    public final Collection<WaterfallEntry> entries = new ArrayList();
    /**
     * Becomes true on the first fill or on the overall timeout; from then on onEntryFetched
     * ignores any further results.
     */
    public boolean auctionDone = false;
    /**
     * Shared cursor over entries: each next() starts exactly one fetch, and onEntryFetched
     * advances it while holding this object's lock.
     */
    public Iterator<WaterfallEntry> adapterIterator = null;
    public final MediationRequest mediationRequest;

    /**
     * Defaults: empty network lists (so no entries), timeout 0, a fresh clock, the shared
     * ExecutorPool instance (final, so never replaced) and a null event reporter that the
     * AdRequest constructor swaps for the singleton.
     */
    public static class AdRequestBuilder {
        public final AdapterPool adapterPool;
        public final PastImpressionsStore capLimiter;
        public List<NetworkModel> fallbackNetworks = Collections.emptyList();
        public final Placement placement;
        public final ScheduledExecutorService executor = ExecutorPool.getInstance();
        public List<NetworkModel> networks = Collections.emptyList();
        public int timeoutMs = 0;
        public Utils.Clock timingUtils = new Utils.Clock();
        public MediationRequest mediationRequest;
        public AuctionEventTracker eventReporter;

        public AdRequestBuilder(Placement placement, AdapterPool adapterPool, PastImpressionsStore capLimiter) {
            this.placement = placement;
            this.adapterPool = adapterPool;
            this.capLimiter = capLimiter;
        }

        /**
         * Static accessors through which the AdRequest constructor reads each builder field.
         */
        public static Placement getPlacement(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.placement;
        }

        public static List<NetworkModel> getNetworks(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.networks;
        }

        public static List<NetworkModel> getFallbackNetworks(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.fallbackNetworks;
        }

        public static AdapterPool getAdapterPool(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.adapterPool;
        }

        public static int getTimeoutMs(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.timeoutMs;
        }

        public static ScheduledExecutorService getExecutor(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.executor;
        }

        public static MediationRequest getMediationRequest(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.mediationRequest;
        }

        public static PastImpressionsStore getCapLimiter(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.capLimiter;
        }

        public static Utils.Clock getTimingUtils(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.timingUtils;
        }

        public static AuctionEventTracker getEventReporter(AdRequestBuilder adRequestBuilder) {
            return adRequestBuilder.eventReporter;
        }
    }

    public AdRequest(AdRequestBuilder adRequestBuilder) {
        this.placement = AdRequestBuilder.getPlacement(adRequestBuilder);
        this.networks = AdRequestBuilder.getNetworks(adRequestBuilder);
        this.fallbackNetworks = AdRequestBuilder.getFallbackNetworks(adRequestBuilder);
        this.adapterPool = AdRequestBuilder.getAdapterPool(adRequestBuilder);
        this.auditTimeoutMs = AdRequestBuilder.getTimeoutMs(adRequestBuilder);
        this.scheduledExecutor = AdRequestBuilder.getExecutor(adRequestBuilder);
        this.mediationRequest = AdRequestBuilder.getMediationRequest(adRequestBuilder);
        this.capLimiter = AdRequestBuilder.getCapLimiter(adRequestBuilder);
        this.timingUtils = AdRequestBuilder.getTimingUtils(adRequestBuilder);
        // A builder without an event reporter falls back to AuctionEventTracker.getInstance().
        this.eventReporter = AdRequestBuilder.getEventReporter(adRequestBuilder) != null ? AdRequestBuilder.getEventReporter(adRequestBuilder) : AuctionEventTracker.getInstance();
        this.resultFuture = SettableFuture.create();
        // Must run after the assignments above because it reads networks, adapterPool and
        // timingUtils.
        initEntries();
    }

    /**
     * Builds one entry per network in list order, wires its result listener back to onEntryFetched
     * and shares this request's clock with it, then positions the iterator before the first entry.
     */
    public final void initEntries() {
        for (final NetworkModel networkModel : this.networks) {
            NetworkAdapter adapter;
            // The pool lookup is locked on the pool itself; a null adapter is still stored so
            // fetchEntry can report ADAPTER_NOT_STARTED and the network still appears in the final
            // results.
            synchronized (this.adapterPool) {
                adapter = this.adapterPool.getAdapter(networkModel.name, true);
            }
            final WaterfallEntry waterfallEntry = new WaterfallEntry(adapter, networkModel);
            waterfallEntry.resultListener = (previousResult, result) -> onEntryFetched(waterfallEntry, previousResult, result);
            waterfallEntry.timingUtils = this.timingUtils;
            this.entries.add(waterfallEntry);
        }
        // Created only after every add, since an ArrayList iterator made earlier would throw
        // ConcurrentModificationException once the list changed.
        this.adapterIterator = this.entries.iterator();
    }

    /**
     * Decides whether one entry may fetch: a missing adapter or a capping rule ends it immediately
     * with a recorded result and audit event, otherwise FetchOptions are built and startFetch is
     * called.
     */
    public final void fetchEntry(WaterfallEntry waterfallEntry) {
        final NetworkModel networkModel = waterfallEntry.networkModel;
        String name = networkModel.name;
        Logger.debug("Waterfall - checking entry: " + name);
        final NetworkAdapter adapter = waterfallEntry.adapter;
        if (adapter == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Waterfall - ");
            sb.append(name);
            sb.append(" - ");
            sb.append("Rejected, adapter failed to start");
            Logger.debug(sb.toString());
            waterfallEntry.updateResult(FetchResult.ADAPTER_NOT_STARTED);
            AdapterErrorCode errorCode = AdapterErrorCode.ADAPTER_NOT_FOUND;
            // The event carries ADAPTER_NOT_FOUND's message while the entry result is
            // ADAPTER_NOT_STARTED.
            AuditEvent event = this.eventReporter.applyAdNetworkInfo(this.eventReporter.eventFactory.create(AuditEventType.TPN_FETCH_ADAPTER_NOT_STARTED), waterfallEntry);
            event.requestInfo = this.eventReporter.buildRequestInfo(this.mediationRequest);
            event.params.put("error_message", errorCode.message);
            this.eventReporter.dispatcher.sendEvent(event);
            return;
        }
        // A network is capped as soon as one of its capping rules matches
        boolean capped = false;
        // Example: rules [A accepts, B rejects, C] mark the network capped at B, and C is never
        // evaluated.
        Iterator<AdRequestFilter> cappingRules = networkModel.cappingRules.iterator();
        while (cappingRules.hasNext()) {
            if (!cappingRules.next().accept(networkModel.networkId, this.capLimiter)) {
                capped = true;
                break;
            }
        }
        if (capped) {
            Logger.debug("Waterfall - " + name + " - " + ("Ad fetch not allowed for network: \"" + name + "\""));
            waterfallEntry.updateResult(FetchResult.CAPPED);
            AuditEvent event = this.eventReporter.applyAdNetworkInfo(this.eventReporter.eventFactory.create(AuditEventType.TPN_FETCH_CAPPED), waterfallEntry);
            event.requestInfo = this.eventReporter.buildRequestInfo(this.mediationRequest);
            this.eventReporter.dispatcher.sendEvent(event);
            return;
        }
        // The network's own placement id is used, while the SDK placement supplies the ad type.
        FetchOptions.Builder optionsBuilder = FetchOptions.builder(name, this.placement.getAdType());
        optionsBuilder.placementId = networkModel.getPlacementId();
        optionsBuilder.placement = this.placement;
        // Banner options are attached only for banner placements that have a mediation request;
        // other ad types leave them unset.
        if (this.placement.getAdType() == Constants.AdType.BANNER && this.mediationRequest != null) {
            optionsBuilder.bannerOptions = this.mediationRequest.getInternalBannerOptions();
        }
        startFetch(waterfallEntry, adapter, new FetchOptions(optionsBuilder));
    }

    /**
     * Schedules onAuctionTimeout on the executor after auditTimeoutMs; the seconds value is
     * integer division used only for logging, so 2500 ms logs as 2 seconds and 999 ms as 0.
     */
    public final void scheduleAuditTimeout() {
        final long timeoutSeconds = this.auditTimeoutMs / 1000;
        Logger.debug("Waterfall - Setting audit timeout for " + this.auditTimeoutMs + " ms");
        this.scheduledExecutor.schedule(() -> onAuctionTimeout(timeoutSeconds), this.auditTimeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nWaterfall Mediation Networks:");
        // The "None" marker is appended directly after the heading, while each real entry is
        // prefixed by a tab.
        if (this.entries.isEmpty()) {
            sb.append("\t+-- None");
        } else {
            Iterator<WaterfallEntry> it = this.entries.iterator();
            while (it.hasNext()) {
                sb.append("\t");
                sb.append(it.next());
            }
        }
        return sb.toString();
    }

    /**
     * Synchronized so results from different entries and the overall timeout are handled one at a
     * time against auctionDone and adapterIterator.
     */
    private synchronized void onEntryFetched(WaterfallEntry waterfallEntry, FetchResult previousResult, FetchResult result) {
        if (this.auctionDone) {
            return;
        }
        // A fill ends the waterfall: every entry, including the winner, is cancelled and results
        // are published at once.
        if (result.isSuccess()) {
            Logger.debug("Waterfall - Got a fill from " + waterfallEntry.networkModel.name);
            this.auctionDone = true;
            Iterator<WaterfallEntry> it = this.entries.iterator();
            while (it.hasNext()) {
                it.next().cancel("Waterfall audit stopped");
            }
            completeWaterfall();
            return;
        }
        FetchResult entryResult = waterfallEntry.fetchResult;
        StringBuilder sb = new StringBuilder();
        sb.append("Waterfall - Fetch was not successful for ");
        sb.append(waterfallEntry.networkModel.name);
        sb.append(" - Reason: ");
        sb.append(entryResult.getFetchFailure());
        Logger.debug(sb.toString());
        // A result that replaces an earlier TIMEOUT comes after the timeout already advanced the
        // waterfall, so a late failure must not start a second next fetch; a late success was
        // already handled above.
        if (previousResult == FetchResult.TIMEOUT) {
            return;
        }
        // Move on to the next network only while no entry has filled yet
        boolean fetchNext = false;
        // Example: entries [X failed, Y success, Z pending] give fetchNext false, so Z is never
        // started and the waterfall completes.
        if (this.adapterIterator.hasNext() && !this.auctionDone) {
            fetchNext = true;
            Iterator<WaterfallEntry> it = this.entries.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (it.next().fetchResult.isSuccess()) {
                        fetchNext = false;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (fetchNext) {
            fetchEntry(this.adapterIterator.next());
        } else {
            Logger.debug("Waterfall - No more networks to fetch in the waterfall");
            completeWaterfall();
        }
    }

    /**
     * Fires once per request; if resultFuture is already done the waterfall finished earlier and
     * nothing is changed.
     */
    private synchronized void onAuctionTimeout(long timeoutSeconds) {
        if (this.resultFuture.delegate.isDone()) {
            return;
        }
        this.auctionDone = true;
        Logger.debug("Waterfall - Time to auction of " + timeoutSeconds + " seconds has expired.");
        for (WaterfallEntry waterfallEntry : this.entries) {
            // Entries are flagged timed out before cancelling so the cancel sees the flag.
            waterfallEntry.timedOut = true;
            waterfallEntry.cancel("Timeout has been reached");
        }
        completeWaterfall();
    }

    /**
     * Sends the attempt event, stamps startTime, then starts the adapter fetch with two listeners
     * on the executor: one delivers the outcome to onFetchComplete, the other only marks a
     * TIMEOUT.
     */
    public final void startFetch(final WaterfallEntry waterfallEntry, NetworkAdapter networkAdapter, FetchOptions fetchOptions) {
        AuditEvent event = this.eventReporter.applyAdNetworkInfo(this.eventReporter.eventFactory.create(AuditEventType.TPN_FETCH_ATTEMPT), waterfallEntry);
        event.requestInfo = this.eventReporter.buildRequestInfo(this.mediationRequest);
        this.eventReporter.dispatcher.sendEvent(event);
        // startTime comes from the entry's clock when present and otherwise from the system clock.
        waterfallEntry.startTime = waterfallEntry.timingUtils != null ? waterfallEntry.timingUtils.currentTimeMillis() : System.currentTimeMillis();
        SettableFuture<FetchResult> fetchFuture = networkAdapter.fetch(fetchOptions);
        fetchFuture.addListener((result, throwable) -> onFetchComplete(waterfallEntry, result, throwable), this.scheduledExecutor);
        // Marks the entry as timed out once the network's own fetch timeout elapses
        FetchFutureBinder.withTimeout(fetchFuture, this.scheduledExecutor, waterfallEntry.networkModel.getFetchTimeout(), TimeUnit.SECONDS).addListener((result, throwable) -> {
            // Only a TimeoutException cause from the timeout wrapper counts; other failures are
            // left to onFetchComplete.
            if (throwable != null && throwable.getCause() instanceof TimeoutException) {
                waterfallEntry.updateResult(FetchResult.TIMEOUT);
            }
        }, this.scheduledExecutor);
    }

    /**
     * Translates the adapter outcome into an entry result; fill and no-fill events are sent only
     * when updateResult returns true.
     */
    private void onFetchComplete(WaterfallEntry waterfallEntry, FetchResult fetchResult, Throwable throwable) {
        // Latency is wall-clock time since startTime, e.g. started at 1000 and finished at 1350
        // gives 350.
        long latencyMs = System.currentTimeMillis() - waterfallEntry.startTime;
        if (fetchResult != null) {
            if (waterfallEntry.updateResult(fetchResult)) {
                if (fetchResult.isSuccess()) {
                    AuditEvent event = this.eventReporter.applyAdNetworkInfo(this.eventReporter.eventFactory.create(AuditEventType.TPN_FETCH_FILL), waterfallEntry);
                    event.requestInfo = this.eventReporter.buildRequestInfo(this.mediationRequest);
                    event.params.put("latency", latencyMs);
                    this.eventReporter.dispatcher.sendEvent(event);
                    return;
                } else {
                    this.eventReporter.trackTpnFetchNoFill(this.mediationRequest, waterfallEntry, latencyMs);
                    return;
                }
            }
            return;
        }
        // Timeouts get no event here; completeWaterfall sends TPN_FETCH_TIMEOUT for entries whose
        // failure is TIMEOUT.
        if (throwable != null && (throwable.getCause() instanceof TimeoutException)) {
            waterfallEntry.updateResult(FetchResult.TIMEOUT);
            return;
        }
        // Any other exception becomes an UNKNOWN failure carrying the exception message.
        if (throwable != null) {
            if (waterfallEntry.updateResult(new FetchResult(RequestFailure.UNKNOWN, throwable.getMessage()))) {
                this.eventReporter.trackTpnFetchNoFill(this.mediationRequest, waterfallEntry, latencyMs);
                return;
            }
            return;
        }
        // Reached when both the result and the exception are null.
        if (waterfallEntry.updateResult(new FetchResult(RequestFailure.UNKNOWN, "Unknown error occurred"))) {
            this.eventReporter.trackTpnFetchNoFill(this.mediationRequest, waterfallEntry, latencyMs);
        }
    }

    /**
     * Publishes a snapshot of all entries, in fetch order, into resultFuture; the isDone check
     * makes a second call, from a fill, exhaustion or timeout, return without doing anything.
     */
    public final synchronized void completeWaterfall() {
        if (this.resultFuture.delegate.isDone()) {
            return;
        }
        // Entries never fetched still appear with whatever fetchResult they hold at this moment.
        ArrayList arrayList = new ArrayList(this.entries.size());
        for (WaterfallEntry waterfallEntry : this.entries) {
            FetchResult fetchResult = waterfallEntry.fetchResult;
            NetworkModel networkModel = waterfallEntry.networkModel;
            NetworkResult.Builder resultBuilder = new NetworkResult.Builder(fetchResult, networkModel, waterfallEntry.adapter);
            resultBuilder.setPricingValue(networkModel.pricingValue);
            NetworkAdapter adapter = waterfallEntry.adapter;
            // The demand source is set only when an adapter exists, so entries whose adapter
            // failed to start have none.
            if (adapter != null) {
                resultBuilder.setDemandSource(adapter.getMarketingName());
            }
            // Every entry whose result is a success is marked as a winner.
            if (waterfallEntry.fetchResult.isSuccess()) {
                resultBuilder.setAsWinner();
            }
            arrayList.add(resultBuilder.build());
            // Each TIMEOUT failure gets its own event with latency measured up to this completion
            // and the network's configured fetch timeout.
            if (fetchResult.getFetchFailure() != null && fetchResult.getFetchFailure().requestFailure == RequestFailure.TIMEOUT) {
                long latencyMs = System.currentTimeMillis() - waterfallEntry.startTime;
                AuditEvent event = this.eventReporter.applyAdNetworkInfo(this.eventReporter.eventFactory.create(AuditEventType.TPN_FETCH_TIMEOUT), waterfallEntry);
                event.requestInfo = this.eventReporter.buildRequestInfo(this.mediationRequest);
                event.params.put("latency", latencyMs);
                event.params.put("tmn_timeout", waterfallEntry.networkModel.getFetchTimeout());
                this.eventReporter.dispatcher.sendEvent(event);
            }
        }
        // Setting the future is the final step, so listeners see the full list only after all
        // timeout events have been sent.
        this.resultFuture.set(arrayList);
    }
}
