package com.fyber.fairbid.mediation;

import static com.fyber.fairbid.mediation.MediationStartTest.startBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.stopBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.waitFor;
import static com.fyber.fairbid.mediation.MediationStartTest.writeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import com.adcolony.sdk.AdColony;
import com.fyber.adapters.AdColonyAdapter;
import com.fyber.adapters.MarketplaceAdapter;
import com.fyber.concurrency.ListenableFuture;
import com.fyber.config.adunit.AdRequest;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.marketplace.sdk.ads.InterstitialAd;
import com.fyber.marketplace.sdk.ads.RewardedAd;
import com.fyber.support.RetryTimer;
import com.fyber.tracking.AdLifecycleEventStream;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MediationRequestTest {
    private StandInServer server;
    private Activity activity;
    private MediationManager manager;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stopBackend(server);
    }

    @Test
    public void requestsEndAvailableThroughTheWaterfall() throws Exception {
        start("/config/1234", "stubs/standin/sample-config.json");
        manager.request(Constants.AdType.INTERSTITIAL, 101);
        // 102's first network, unityads, is given none of the game's placements here, so AdColony fills it
        manager.request(Constants.AdType.REWARDED, 102);
        waitFor(() -> heard.contains("available 101") && heard.contains("available 102"));

        assertTrue(heard.contains("start 101") && heard.contains("start 102"));
        // eventIdsOrNone is used because an /events body may not parse yet, and waitFor must keep
        // polling.
        waitFor(() -> eventIdsOrNone().containsAll(List.of(2202, 2230)));
    }

    @Test
    public void noFillOnTheFirstNetworkFillsFromTheSecondAndCappedNetworksAreSkipped() throws Exception {
        // Zone-a is capped at one impression per 600 s. It has no tmn_timeout.
        start("/config/1", waterfallConfig(0, "[{\"count\": 1, \"interval\": 600}]"));
        // Only zone-a fails; zone-b fills.
        AdColony.setNextLoadNoFill(true);
        assertEquals(List.of("NO_FILL", "success"), waterfall(501));

        // One impression on zone-a (network id 11) reaches its cap, so zone-a is skipped.
        insertImpression(11);
        assertEquals(List.of("CAPPED", "success"), waterfall(501));
    }

    @Test
    public void fetchTimeoutMovesOnToTheNextNetwork() throws Exception {
        start("/config/1", waterfallConfig(1, "[]"));
        // Zone-a's fetch never completes, so only its tmn_timeout of 1 can end it. Zone-b fetches
        // as usual.
        AdColonyAdapter silent = new AdColonyAdapter() {
            @Override
            public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
                return "zone-a".equals(fetchOptions.getNetworkInstanceId()) ? SettableFuture.create()
                        : super.performNetworkFetch(fetchOptions);
            }
        };
        MediationConfig config = manager.mediateEndpointRequester.configurationCacheFuture.get();
        // Initialised like the started adapter, with the same config and executors.
        silent.init(manager.contextRef, config.getAdapterConfigurations().get("adcolony"), manager.executorService,
                manager.executorService, manager.adapterPool.locationProvider);
        // This pool gives the silent adapter for every name. Only the waterfall() call below uses
        // it; the manager's pool is left as it is.
        AdapterPool pool = new AdapterPool(manager.contextRef, manager.executorService) {
            @Override
            public synchronized NetworkAdapter getAdapter(String canonicalName, boolean onlyStarted) {
                return silent;
            }
        };
        assertEquals(List.of("TIMEOUT", "success"), waterfall(config.getMediateResponseParser().getPlacements().get(501), pool));
        waitFor(() -> eventIdsOrNone().contains(2232));
    }

    @Test
    public void unavailablePlacementIsRequestedAgainWithAutoRequestOn() throws Exception {
        start("/config/1", waterfallConfig(0, "[{\"count\": 1, \"interval\": 600}]"));
        // 999 is not in waterfallConfig, so the request can only end unavailable.
        manager.request(Constants.AdType.INTERSTITIAL, 999);
        waitFor(() -> heard.contains("unavailable 999"));

        // zone-a is over its cap and zone-b has no fill once: the retry fills from zone-b
        insertImpression(11);
        AdColony.setNextLoadNoFill(true);
        // Replaces 501's retry timer with a single step of 100 ms, so the retry comes quickly.
        manager.autoRequestController.retryTimers.put(501, new RetryTimer(() -> manager.request(Constants.AdType.INTERSTITIAL, 501),
                new RetryTimer.RetrySchedule(new long[]{100}, TimeUnit.MILLISECONDS), manager.executorService));
        manager.request(Constants.AdType.INTERSTITIAL, 501);
        waitFor(() -> heard.contains("available 501"));
        assertEquals(List.of("start 501", "unavailable 501", "start 501", "available 501"),
                heard.stream().filter(line -> line.endsWith(" 501")).collect(Collectors.toList()));
        // The timer is removed once the placement fills.
        assertTrue(manager.autoRequestController.retryTimers.isEmpty());
    }

    private void start(String path, String configFile) throws Exception {
        server.serveFile(path, configFile);
        // The app id is the part of the path after "/config/".
        MediationManager.start(path.substring("/config/".length()), activity);
        manager = MediationManager.getInstance();
        manager.setInterstitialListener(new HeardListener(heard));
        manager.setRewardedListener(new HeardListener(heard));
        manager.mediateEndpointRequester.configurationCacheFuture.get(10, TimeUnit.SECONDS);
        waitFor(() -> manager.adapterPool.getAdapter("adcolony", true) != null);
    }

    @Test
    public void auctionAnswersPickTheWinner() throws Exception {
        start("/config/1", waterfallConfig(0, "[]"));
        serveAuction(200, "{\"impression\": \"" + server.url("/imp") + "\"}", "14", 0);
        WaterfallAuditResult tmn = requestAndWait(501);
        assertEquals("AdColony", tmn.winner.getDemandSource());
        assertEquals("session-1", tmn.winner.getImpressionId());
        // The impression URL comes from the auction's answer, not from the config.
        assertEquals(server.url("/imp"), tmn.winner.getTrackingUrls().impressionUrl);
        JSONObject body = new JSONObject(server.requests("/auction").get(0).body);
        // The auction request reports the waterfall's own fill.
        assertEquals("fill", body.getJSONObject("mediation_auction_data").getJSONArray("mediation_bids")
                .getJSONObject(0).getString("request_outcome"));
        assertEquals("adcolony", body.getJSONObject("mediation_auction_data").getJSONArray("pmn_bids")
                .getJSONObject(0).getString("pmn_id"));

        serveAuction(200, "{\"ad\": {\"markup\": \"<p>ad</p>\"}, \"auction\": {\"pricing_value\": 3.5}}", "4", 0);
        WaterfallAuditResult fmp = requestAndWait(501);
        assertEquals("marketplace", fmp.winner.getNetworkModel().name);
        assertEquals(3.5, fmp.winner.getPricingValue(), 0);

        serveAuction(200, "{\"pmn\": {\"pmn_id\": \"adcolony\", \"markup\": \"bid\"}, \"auction\": {\"pricing_value\": 5}}", "11", 0);
        WaterfallAuditResult pmn = requestAndWait(501);
        assertEquals("AdColony bidder", pmn.winner.getDemandSource());
        waitFor(() -> eventIdsOrNone().containsAll(List.of(2240, 2280, 2270, 2272, 2273, 2260, 2262, 2263)));
    }

    @Test
    public void auctionWithoutAFillKeepsTheWaterfallsWinner() throws Exception {
        start("/config/1", waterfallConfig(0, "[]"));
        // Three answers that give no fill: a 204, a 500, and a body that comes 1500 ms late, past
        // the 1 s auction_timeout.
        serveAuction(204, "", "", 0);
        assertEquals("AdColony", requestAndWait(501).winner.getDemandSource());
        serveAuction(500, "{\"error\": \"down\"}", "", 0);
        assertEquals("AdColony", requestAndWait(501).winner.getDemandSource());
        serveAuction(200, "{\"ad\": {\"markup\": \"late\"}}", "4", 1500);
        assertEquals("AdColony", requestAndWait(501).winner.getDemandSource());
        waitFor(() -> eventIdsOrNone().containsAll(List.of(2259, 2252, 2251)));
    }

    @Test
    public void shownAdsCallBackPingAndCount() throws Exception {
        start("/config/1", waterfallConfig(0, "[{\"count\": 1, \"interval\": 600}]"));
        serveAuction(200, "{\"impression\": \"" + server.url("/imp") + "\", \"click\": \"" + server.url("/click")
                + "\", \"completion\": \"" + server.url("/done") + "\"}", "14", 0);
        manager.request(Constants.AdType.INTERSTITIAL, 501);
        manager.request(Constants.AdType.REWARDED, 502);
        waitFor(() -> heard.containsAll(List.of("available 501", "available 502")));
        // Counts the config fetches so far; the check below waits for a later fetch after the
        // show.
        int configRequests = server.requests("/config/1").size();

        // Two clicks give two onClick lines but only one /click ping.
        AdColony.setClicksOnNextShow(2);
        manager.show(Constants.AdType.INTERSTITIAL, 501, null);
        waitFor(() -> heard.containsAll(List.of("show 501 AdColony INTERSTITIAL", "hide 501"))
                && server.requests("/imp").size() == 1);
        assertEquals(2, Collections.frequency(heard, "click 501"));
        waitFor(() -> server.requests("/click").size() == 1);
        // the next request, made on the close, skips zone-a: its one impression is counted
        waitFor(() -> Collections.frequency(heard, "available 501") == 2);
        assertEquals(List.of("CAPPED", "success"), waterfall(501));
        waitFor(() -> server.requests("/config/1").size() > configRequests && eventIdsOrNone().contains(2310));

        manager.show(Constants.AdType.REWARDED, 502, new RewardedOptions(Map.of("level", "3")));
        waitFor(() -> heard.contains("completion 502 true") && server.requests("/done").size() == 1);
        JSONObject completion = new JSONObject(server.requests("/done").get(0).body);
        assertEquals("3", completion.getJSONObject("custom_parameters").getString("level"));
        // Only the length of hash_value is checked.
        assertEquals(128, completion.getString("hash_value").length());
    }

    @Test
    public void showWithoutAFillFails() throws Exception {
        start("/config/1", waterfallConfig(0, "[{\"count\": 1, \"interval\": 600}]"));
        // Shown with no request made, so there is no fill to show.
        manager.show(Constants.AdType.INTERSTITIAL, 501, null);
        waitFor(() -> heard.contains("show failure 501"));

        // Auto-requesting is turned off so that the request below is the only one.
        manager.setAutoRequesting(501, false);
        insertImpression(11);
        // Zone-a is capped and zone-b has no fill, so the placement ends unavailable.
        AdColony.setNextLoadNoFill(true);
        manager.request(Constants.AdType.INTERSTITIAL, 501);
        waitFor(() -> heard.contains("unavailable 501"));
        manager.show(Constants.AdType.INTERSTITIAL, 501, null);
        waitFor(() -> Collections.frequency(heard, "show failure 501") == 2);

        // the marketplace SDK's show error fails the display: its ads can't be shown twice
        waitFor(() -> manager.adapterPool.getAdapter(Network.FYBERMARKETPLACE.getCanonicalName(), true) != null);
        MarketplaceAdapter marketplace = (MarketplaceAdapter) manager.adapterPool.getAdapter(Network.FYBERMARKETPLACE.getCanonicalName(), true);
        for (CachedAd ad : List.of(marketplace.new MarketplaceInterstitialAd(new InterstitialAd()),
                marketplace.new MarketplaceRewardedAd(new RewardedAd()))) {
            // The first show uses up the ad, so the second show's display must fail.
            ad.show(null);
            assertFalse(ad.show(null).displayEventStream.eventFuture.get(5, TimeUnit.SECONDS).isSuccess());
        }
    }

    private void serveAuction(int status, String body, String adType, long delayMillis) {
        server.serve("/auction", status, "application/json", body.getBytes(),
                Map.of("X-IA-Ad-Type", adType, "X-IA-Session", "session-1"), delayMillis);
    }

    /** Requests the interstitial placement and waits for its result, auction included. */
    private WaterfallAuditResult requestAndWait(int placementId) throws Exception {
        SettableFuture<ListenableFuture<WaterfallAuditResult>> result = SettableFuture.create();
        // Registered before the request so the placement event can't be missed. Runnable::run
        // calls the listener on the posting thread.
        manager.adLifecycleEventStream.events.addListener(event -> {
            if (event instanceof AdLifecycleEventStream.PlacementEvent && ((AdLifecycleEventStream.Event) event).placementId == placementId) {
                result.set(((AdLifecycleEventStream.PlacementEvent) event).resultFuture);
            }
        }, Runnable::run);
        manager.request(Constants.AdType.INTERSTITIAL, placementId);
        // First the placement event, then its result. Each waits up to 10 s.
        return result.get(10, TimeUnit.SECONDS).get(10, TimeUnit.SECONDS);
    }

    /**
     * Placement 501 (interstitial) and 502 (rewarded), each: adcolony zone-a (id 11, bidding too),
     * then zone-b (id 12); the auction's exchange URL is the stand-in's /auction, with 1 s to answer.
     */
    private String waterfallConfig(int tmnTimeout, String zoneALimits) throws Exception {
        JSONArray placements = new JSONArray();
        String[] types = {"interstitial", "rewarded"};
        for (int i = 0; i < 2; i++) {
            // Zone-a has id 11, which insertImpression's networkId must match for the cap to
            // apply.
            JSONArray waterfall = new JSONArray()
                    .put(new JSONObject("{\"network\": \"adcolony\", \"id\": 11, \"placement_id\": \"zone-a\", \"programmatic\": true}")
                            .put("frequency_limits", new JSONArray(zoneALimits)))
                    .put(new JSONObject("{\"network\": \"adcolony\", \"id\": 12, \"placement_id\": \"zone-b\"}"));
            // A timeout of 0 leaves out tmn_timeout entirely.
            if (tmnTimeout > 0) {
                waterfall.getJSONObject(0).put("tmn_timeout", tmnTimeout);
            }
            placements.put(new JSONObject().put("id", 501 + i).put("ad_type", types[i]).put("ad_units",
                    new JSONArray().put(new JSONObject().put("id", 5001 + i).put("waterfall", waterfall)
                            .put("exchange_url", server.url("/auction")).put("auction_timeout", 1))));
        }
        JSONObject config = new JSONObject().put("placements", placements)
                .put("networks", new JSONArray().put(new JSONObject().put("name", "adcolony").put("app_id", "app0001")));
        return writeConfig(config.toString());
    }

    private List<String> waterfall(int placementId) throws Exception {
        MediationConfig config = manager.mediateEndpointRequester.configurationCacheFuture.get();
        return waterfall(config.getMediateResponseParser().getPlacements().get(placementId), manager.adapterPool);
    }

    /** Runs the placement's waterfall as the request does, and gives each network's outcome. */
    private List<String> waterfall(Placement placement, AdapterPool pool) throws Exception {
        AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder(placement, pool,
                manager.mediateEndpointRequester.impressionsStore);
        builder.networks = placement.getDefaultAdUnit().networkModels;
        builder.timeoutMs = 10000;
        builder.mediationRequest = new MediationRequest(placement.getAdType(), placement.getId());
        AdRequest adRequest = new AdRequest(builder);
        // The audit timeout is scheduled before the first fetch. Later entries are fetched by the
        // request itself, and resultFuture collects every network's result.
        adRequest.scheduleAuditTimeout();
        adRequest.fetchEntry(adRequest.adapterIterator.next());
        List<String> outcomes = new ArrayList<>();
        for (NetworkResult result : adRequest.resultFuture.get(10, TimeUnit.SECONDS)) {
            FetchResult fetchResult = result.getFetchResult();
            // Failures are named by their requestFailure, such as "NO_FILL", "CAPPED" or
            // "TIMEOUT".
            outcomes.add(fetchResult.isSuccess() ? "success" : fetchResult.getFetchFailure().requestFailure.name());
        }
        return outcomes;
    }

    /**
     * The row counts only for placement 501 and ad unit 5001; placement 502 is not capped by it.
     */
    private void insertImpression(int networkId) {
        ContentValues values = new ContentValues();
        values.put("placement_id", 501);
        values.put("ad_unit_id", 5001);
        values.put("network_id", networkId);
        // The timestamp is in seconds.
        values.put("timestamp", System.currentTimeMillis() / 1000L);
        manager.mediateEndpointRequester.impressionsStore.databaseHelper.getWritableDatabase()
                .insert("past_impressions", null, values);
    }

    private List<Integer> eventIdsOrNone() {
        try {
            return eventIds();
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    private List<Integer> eventIds() throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (StandInServer.Request request : server.requests("/events")) {
            // Only the first event of each post is read. A body without "events" throws here,
            // which eventIdsOrNone turns into an empty list.
            ids.add(new JSONObject(request.body).optJSONArray("events").optJSONObject(0).optInt("event_id"));
        }
        return ids;
    }
}
