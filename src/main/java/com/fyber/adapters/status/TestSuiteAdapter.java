/*
 * Wraps one network adapter for a test screen: it sorts the adapter's configured placement IDs
 * into available and unavailable lists, reports them and the adapter's test-mode state to the main
 * dispatcher handler, and fetches or shows ads for a chosen placement. loadPlacements reads the
 * adapter configuration and the cached mediation configuration, pairing each ID with the
 * placement, ad unit and extras of a programmatic network model; it runs at construction and again
 * on every configuration refresh through refreshTask. fetch picks its path from the unavailable
 * list: unavailable IDs go straight to the adapter, the rest run a one-network auction built from
 * that metadata.
 */
package com.fyber.adapters.status;

import android.os.Message;
import android.util.Pair;

import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.auction.AuctionAgent;
import com.fyber.config.NetworkConfig;
import com.fyber.config.adunit.AdRequest;
import com.fyber.config.adunit.AdUnit;
import com.fyber.messaging.dispatch.MessageDispatcher;
import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.testsuite.data.TSNetworkConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class TestSuiteAdapter {

    /**
     * Shared pool that runs the config and auction listeners and is also handed to AuctionAgent.
     */
    public static final ScheduledExecutorService executor = ExecutorPool.getInstance();
    public final NetworkAdapter adapter;
    /**
     * Replaced as whole lists by loadPlacements, never edited in place; fetch reads
     * unavailablePlacements to choose its path.
     */
    public List<PlacementMetadata>
            unavailablePlacements = Collections.emptyList(),
            availablePlacements = Collections.emptyList();
    /**
     * Kept in a field so the one Runnable bound to this instance is what the requester calls on
     * each refresh.
     */
    public final Runnable refreshTask = this::loadPlacements;

    /**
     * Set only when the adapter has a test mode; stays null otherwise.
     */
    public Pair<String, Boolean> testModeState;

    public TestSuiteAdapter(NetworkAdapter networkAdapter) {
        adapter = networkAdapter;

        // loadPlacements waits on the configuration future's get, so construction does not finish
        // until a configuration or a failure is available.
        loadPlacements();
        loadTestMode();

        // Registered after the first load, so each later refresh reruns loadPlacements.
        MediationManager.getInstance().getMediateEndpointRequester().addRefreshListener(refreshTask);
    }

    public static TestSuiteAdapter create(String adapterMarketingName) {
        final AdapterState adapterState = AdapterStatusRepository.getInstance().findAdapterState(adapterMarketingName);
        // The marketing name must match a state in AdapterStatusRepository; the pooled adapter is
        // then found by that state's network canonical name.
        final NetworkAdapter adapter = MediationManager.getInstance().adapterPool.getAdapter(adapterState.network.getCanonicalName(), false);

        return new TestSuiteAdapter(adapter);
    }

    /**
     * Without an adapter configuration, or when the config cannot be read, nothing is updated and
     * nothing is sent. Listed placements that are not among pendingNetworks, or have no
     * programmatic model in the config, become unavailable.
     */
    public final void loadPlacements() {
        final AdapterConfiguration adapterConfiguration = adapter.getConfiguration();
        final Network network = adapter.getNetwork();

        // Computed before the config is read and copied into each available placement's metadata,
        // whereas default metadata always holds true.
        final boolean isPMNTestingReady = TSNetworkConfig.PMN_TESTING_READY_NETWORKS.contains(network);

        if (adapterConfiguration != null) {
            final List<PlacementMetadata> removedPlacements = new ArrayList<>();
            final List<PlacementMetadata> placements = new ArrayList<>();

            // Each ID is tagged with the ad type of the list it came from, so an ID present in two
            // lists yields two entries.
            for (String id : adapterConfiguration.getPlacementIds().rewardedNetworks) {
                placements.add(new PlacementMetadata(id, AdType.REWARDED));
            }

            for (String id : adapterConfiguration.getPlacementIds().interstitialNetworks) {
                placements.add(new PlacementMetadata(id, AdType.INTERSTITIAL));
            }

            for (String id : adapterConfiguration.getPlacementIds().bannerNetworks) {
                placements.add(new PlacementMetadata(id, AdType.BANNER));
            }

            // Example: rewarded IDs [a, b] with pendingNetworks [b] leave b in placements and put
            // a in removedPlacements.
            for (PlacementMetadata placementMetadata : placements) {
                if (!adapterConfiguration.getPlacementIds().pendingNetworks.contains(placementMetadata.placementId)) {
                    removedPlacements.add(placementMetadata);
                }
            }

            placements.removeAll(removedPlacements);

            // All three maps are keyed by network-model placement ID; when several programmatic
            // models share an ID, the one visited last overwrites the others.
            final Map<String, Placement> placementsPerId = new HashMap<>();
            final Map<String, AdUnit> adUnitsPerId = new HashMap<>();
            final Map<String, Map<String, Object>> extrasPerId = new HashMap<>();

            try {
                final MediationConfig config =
                        MediationManager.getInstance()
                        .getMediateEndpointRequester()
                        .getConfigurationCacheFuture()
                        .get();

                final Collection<Placement> allPlacements = config
                        .getMediateResponseParser()
                        .getPlacements()
                        .values();

                for (Placement placement : allPlacements) {
                    for (AdUnit adUnit : placement.getAdUnits()) {
                        for (NetworkModel networkModel : adUnit.networkModels) {
                            // Only programmatic models are indexed, so an ID used only by
                            // non-programmatic models counts as absent in the loop below.
                            if (networkModel.isProgrammatic()) {
                                placementsPerId.put(
                                        networkModel.getPlacementId(),
                                        placement
                                );

                                adUnitsPerId.put(
                                        networkModel.getPlacementId(),
                                        adUnit
                                );

                                extrasPerId.put(
                                        networkModel.getPlacementId(),
                                        networkModel.instanceData
                                );
                            }
                        }
                    }
                }

                for (int i = 0; i < placements.size(); i++) {
                    PlacementMetadata placement = placements.get(i);

                    // An ID with no programmatic model in the current config (one a refresh took
                    // out of the bidding) keeps its defaults and is fetched directly, as unavailable.
                    if (!placementsPerId.containsKey(placement.placementId)) {
                        // remove(i--) steps the index back so the element shifted into slot i is
                        // not skipped. Example: with [a, b, c] and a absent, a is removed at i =
                        // 0, i drops to -1, and the loop's i++ visits b at 0.
                        removedPlacements.add(placements.remove(i--));
                        continue;
                    }
                    // PlacementMetadata fields are final, so the default entry is swapped for a
                    // new object holding the placement, ad unit and extras found for its ID.
                    placements.set(i, new PlacementMetadata(
                            placement.placementId,
                            placement.adType,
                            placementsPerId.get(placement.placementId),
                            adUnitsPerId.get(placement.placementId),
                            extrasPerId.get(placement.placementId),
                            isPMNTestingReady)
                    );
                }
            } catch (InterruptedException e) {
                // On failure nothing is updated or sent, as the ready list would keep only its
                // default metadata; the interrupt is kept for the caller.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return;
            }

            // Every unavailable entry still holds the two-argument defaults: DUMMY_PLACEMENT,
            // AdUnit.EMPTY and no extras.
            unavailablePlacements = removedPlacements;
            availablePlacements = placements;

            // Message 4 and then message 5 each carry a Pair of the marketing name and a read-only
            // view of the list, so receivers can tell which adapter a list belongs to.
            Message unavailable =
                    MessageDispatcher.mainHandler.obtainMessage(4);

            unavailable.obj = new Pair<>(adapter.getMarketingName(), Collections.unmodifiableList(unavailablePlacements));
            MessageDispatcher.mainHandler.sendMessage(unavailable);

            Message available =
                    MessageDispatcher.mainHandler.obtainMessage(5);

            available.obj = new Pair<>(adapter.getMarketingName(), Collections.unmodifiableList(availablePlacements));

            MessageDispatcher.mainHandler.sendMessage(available);
        }
    }

    /**
     * Adapters without a test mode send nothing and leave testModeState as it was.
     */
    public final void loadTestMode() {
        if (adapter.hasTestMode()) {
            testModeState = adapter.getTestModeState();

            Message testMode =
                    MessageDispatcher.mainHandler.obtainMessage(8);

            testMode.obj = adapter.getTestModeState();
            MessageDispatcher.mainHandler.sendMessage(testMode);
        }
    }

    public SettableFuture<FetchResult>
    fetch(PlacementMetadata placementMetadata) {

        // Membership uses PlacementMetadata.equals, which compares ID, ad type, placement and ad
        // unit, so metadata from an earlier loadPlacements still matches when those four are
        // equal.
        if (unavailablePlacements.contains(placementMetadata)) {
            final FetchOptions.Builder builder =
                    FetchOptions.builder(adapter.getCanonicalName(), placementMetadata.adType);

            // Unavailable metadata holds only defaults, so just the ID and ad type reach the
            // adapter's fetch options.
            builder.placementId = placementMetadata.placementId;
            return adapter.fetch(new FetchOptions(builder));
        } else {
            // Returned at once and completed later from the listeners with the auction's fetch
            // result, NO_FILL, or an exception.
            final SettableFuture<FetchResult> result = SettableFuture.create();
            final SettableFuture<MediationConfig> configFuture =
                    MediationManager.getInstance()
                    .getMediateEndpointRequester()
                    .getConfigurationCacheFuture();

            final SettableFuture.Listener<MediationConfig> configListener = new SettableFuture.Listener<MediationConfig>() {
                @Override
                public void onComplete(MediationConfig config, Throwable t) {
                    if (t == null) {
                        // A single programmatic model for this adapter, built from the metadata's
                        // ad unit ID, placement ID and extras; the remaining arguments are fixed
                        // values.
                        final List<NetworkModel> networkModels = Collections.singletonList(
                                new NetworkModel(adapter.getCanonicalName(),
                                        -1,
                                        placementMetadata.adType,
                                        NetworkModel.AdSourceType.PROGRAMMATIC_MEDIATION,
                                        placementMetadata.adUnit.id,
                                        placementMetadata.placementId,
                                        Collections.emptyList(),
                                        placementMetadata.extras,
                                        0.0,
                                        NetworkConfig.parse(new JSONObject()),
                                        0)
                        );

                        final AdRequest.AdRequestBuilder adBuilder = new AdRequest.AdRequestBuilder(
                                placementMetadata.placement,
                                config.getAdapterPool(),
                                MediationManager.getInstance().getMediateEndpointRequester().impressionsStore
                        );

                        // Restricts the request to that one model, so the auction can only pick
                        // this adapter.
                        adBuilder.networks = networkModels;

                        final AdRequest adRequest = new AdRequest(adBuilder);

                        // The ad unit's auction timeout is multiplied by 1000, so 10 becomes
                        // 10000.
                        final int timeout = placementMetadata.adUnit.getAuctionTimeout() * 1000;

                        // The AdUnit given here copies the metadata's name, ID, exchange URL and
                        // settings but uses the single model as its network list.
                        final AuctionAgent auctionAgent = new AuctionAgent(
                                true,
                                timeout,
                                adRequest,
                                placementMetadata.placement,
                                new AdUnit(placementMetadata.adUnit.name,
                                        placementMetadata.adUnit.id,
                                        Collections.emptyList(),
                                        networkModels,
                                        placementMetadata.adUnit.exchangeUrl,
                                        placementMetadata.adUnit.settings),
                                config.getMediateResponseParser().getExchangeData(),
                                config.getAdapterPool(),
                                new PauseSignal("test suite"),
                                executor,
                                MediationManager.getInstance().contextRef,
                                new Utils.Clock());

                        final WaterfallAuditResult audit = new WaterfallAuditResult(
                                placementMetadata.placement,
                                new MediationRequest(placementMetadata.adType, placementMetadata.placement.getId())
                        );

                        // A winner that is not programmatic is reported as NO_FILL instead of its
                        // fetch result; an auction failure, like a config failure, completes
                        // result exceptionally.
                        auctionAgent.requestAuction(audit).addListener((auctionResult, throwable) -> {
                            if (throwable != null) {
                                result.setException(throwable);
                            } else {
                                if (auctionResult.getNetworkModel().isProgrammatic()) {
                                    result.set(auctionResult.getFetchResult());
                                } else {
                                    result.set(FetchResult.NO_FILL);
                                }
                            }
                        }, executor);

                    } else {
                        result.setException(t);
                    }
                }
            };

            configFuture.addListener(new SettableFuture.ListenerRunnable<>(configFuture, configListener), executor);

            return result;
        }
    }

    /**
     * Builds a request from the metadata's ad type and placement ID with fresh default banner
     * options, then asks the adapter to show the metadata's network placement ID.
     */
    public AdDisplay show(PlacementMetadata placementMetadata) {
        final MediationRequest mediationRequest = new MediationRequest(
                placementMetadata.adType,
                placementMetadata.placement.getId()
        );

        mediationRequest.setInternalBannerOptions(new BannerOptions().internalOptions);

        return adapter.show(mediationRequest, placementMetadata.adType, placementMetadata.placementId);
    }

    /**
     * Equality and hashing use placementId, adType, placement and adUnit only; extras and
     * pmnTestingReady are ignored, so entries that differ only there are equal.
     */
    public static final class PlacementMetadata {

        public final String placementId;
        public final AdType adType;
        public final Placement placement;
        public final AdUnit adUnit;
        public final Map<String, Object> extras;
        public final boolean pmnTestingReady;

        public PlacementMetadata(String placementId, AdType adType) {
            // Default metadata for a bare ID: dummy placement, empty ad unit, empty extras and
            // pmnTestingReady true.
            this(placementId, adType, Placement.DUMMY_PLACEMENT, AdUnit.EMPTY, Collections.emptyMap(), true);
        }

        public PlacementMetadata(String placementId, AdType adType, Placement placement, AdUnit adUnit, Map<String, Object> extras, final boolean pmnTestingReady) {
            this.placementId = placementId;
            this.adType = adType;
            this.placement = placement;
            this.adUnit = adUnit;
            this.extras = extras;
            this.pmnTestingReady = pmnTestingReady;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PlacementMetadata that = (PlacementMetadata) o;

            // placementId and adType are compared without null checks, so both must be non-null.
            if (!placementId.equals(that.placementId)) return false;
            if (adType != that.adType) return false;
            if (placement != null ? !placement.equals(that.placement) : that.placement != null)
                return false;
            return adUnit != null ? adUnit.equals(that.adUnit) : that.adUnit == null;

        }

        @Override
        public int hashCode() {
            int result = placementId.hashCode();
            // Each step multiplies by 31 and adds the next field's hash, over the same four fields
            // equals compares, so equal objects get equal hashes.
            result = 31 * result + adType.hashCode();
            result = 31 * result + (placement != null ? placement.hashCode() : 0);
            result = 31 * result + (adUnit != null ? adUnit.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "TPNPlacementMetadata{" +
                    "id='" + placementId + '\'' +
                    ", type=" + adType +
                    ", placement=" + placement +
                    ", adUnit=" + adUnit +
                    '}';
        }
    }

}
