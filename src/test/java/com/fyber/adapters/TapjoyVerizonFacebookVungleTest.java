/*
 * Drives the Tapjoy, Verizon, Facebook and Vungle adapters through MediationManager against the
 * test backend serving config() for app 1400. By default the backend answers /auction with 204 and
 * an empty body. NO_FILLS and CLICKS hold one switch per network in waterfall order, so running
 * the first i no-fills makes network i the first that can fill. The interstitial and rewarded
 * tests walk all four networks on one placement and count callbacks in heard, and the banner test
 * walks three. tearDown waits for event posts to settle before stopping the backend.
 */
package com.fyber.adapters;

import static com.fyber.fairbid.mediation.MediationStartTest.startBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.stopBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.waitFor;
import static com.fyber.fairbid.mediation.MediationStartTest.writeConfig;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.fyber.banner.BannerManager;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.HeardListener;
import com.fyber.fairbid.mediation.MediationManager;
import com.tapjoy.Tapjoy;
import com.verizon.ads.VASAds;
import com.verizon.ads.inlineplacement.InlineAdView;
import com.vungle.warren.Vungle;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The Tapjoy, Verizon, Facebook and Vungle adapters, each through its SDK's stand-in: placements
 * 141 (interstitial), 142 (rewarded) and 143 (banner) have these networks in their waterfalls, so
 * a no-fill of one network lets the next one fill.
 */
@RunWith(RobolectricTestRunner.class)
public class TapjoyVerizonFacebookVungleTest {
    /**
     * Network names as the adapter pool and config use them, in waterfall order.
     */
    private static final String[] NETWORKS = {"tapjoy", "verizon", "facebook", "vungle"};
    /**
     * Same order as NETWORKS, so index i switches off the network at waterfall position i for one
     * load.
     */
    private static final List<Runnable> NO_FILLS = List.of(() -> Tapjoy.setNextLoadNoFill(true),
            () -> VASAds.setNextLoadNoFill(true), () -> AudienceNetworkAds.setNextLoadNoFill(true),
            () -> Vungle.setNextLoadNoFill(true));
    private static final List<Runnable> CLICKS = List.of(() -> Tapjoy.setClickOnNextShow(true),
            () -> VASAds.setClickOnNextShow(true), () -> AudienceNetworkAds.setClickOnNextShow(true),
            () -> Vungle.setClickOnNextShow(true));

    private StandInServer server;
    private Activity activity;
    private MediationManager manager;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        server.serveFile("/config/1400", config());
        // The default auction reply carries no bid. The Tapjoy auction test replaces it with a
        // bid.
        server.serve("/auction", 204, "application/json", new byte[0]);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationManager.start("1400", activity);
        manager = MediationManager.getInstance();
        manager.setInterstitialListener(new HeardListener(heard));
        manager.setRewardedListener(new HeardListener(heard));
        manager.setBannerListener(new HeardListener(heard));
        manager.setAutoRequesting(141, false);
        manager.setAutoRequesting(142, false);
        manager.mediateEndpointRequester.configurationCacheFuture.get(10, TimeUnit.SECONDS);
        // Every adapter must be in the pool before a test requests.
        for (String network : NETWORKS) {
            waitFor(() -> manager.adapterPool.getAdapter(network, true) != null);
        }
    }

    @After
    public void tearDown() throws Exception {
        // the audit events of the last callbacks are posted before the next test starts
        int events;
        // Polls every 300 ms until the /events count stays the same across one sleep, for example
        // 5 and then 5 again. This keeps the backend from stopping while event posts are still
        // arriving.
        do {
            events = server.requests("/events").size();
            Thread.sleep(300);
        } while (server.requests("/events").size() != events);
        stopBackend(server);
    }

    @Test
    public void eachNetworkFillsAndShowsAnInterstitialWithAClick() throws Exception {
        String[] names = {"Tapjoy", "Verizon", "Facebook", "Vungle"};
        for (int i = 0; i < names.length; i++) {
            // For i = 2, the Tapjoy and Verizon no-fills run and Facebook fills, giving "show 141
            // Facebook INTERSTITIAL".
            NO_FILLS.subList(0, i).forEach(Runnable::run);
            manager.request(Constants.AdType.INTERSTITIAL, 141);
            // Earlier rounds stay in heard, so i + 1 is also the running count of fills, hides and
            // clicks. It is copied into a final local for the lambdas.
            int shown = i + 1;
            waitFor(() -> Collections.frequency(heard, "available 141") == shown);
            // The click is armed on the network that is about to show, after it has filled.
            CLICKS.get(i).run();
            manager.show(Constants.AdType.INTERSTITIAL, 141, null);
            waitFor(() -> heard.contains("show 141 " + names[shown - 1] + " INTERSTITIAL")
                    && Collections.frequency(heard, "hide 141") == shown);
            assertEquals(shown, Collections.frequency(heard, "click 141"));
        }
        // With all four networks at no fill the interstitial waterfall runs out.
        NO_FILLS.forEach(Runnable::run);
        manager.request(Constants.AdType.INTERSTITIAL, 141);
        waitFor(() -> heard.contains("unavailable 141"));
    }

    @Test
    public void eachNetworkFillsAndShowsARewardedAdThatRewards() throws Exception {
        String[] names = {"Tapjoy", "Verizon", "Facebook", "Vungle"};
        for (int i = 0; i < names.length; i++) {
            NO_FILLS.subList(0, i).forEach(Runnable::run);
            manager.request(Constants.AdType.REWARDED, 142);
            int shown = i + 1;
            waitFor(() -> Collections.frequency(heard, "available 142") == shown);
            manager.show(Constants.AdType.REWARDED, 142, new RewardedOptions(Map.of()));
            // Vungle's reward comes from its Kotlin play callback
            waitFor(() -> heard.contains("show 142 " + names[shown - 1] + " REWARDED")
                    && Collections.frequency(heard, "completion 142 true") == shown
                    && Collections.frequency(heard, "hide 142") == shown);
        }
    }

    @Test
    public void eachNetworkFillsAndShowsABanner() throws Exception {
        // Tapjoy is not in 143's waterfall, so names start at Verizon, and NO_FILLS.subList(1, i +
        // 1) skips Tapjoy's switch. For i = 2 it runs Verizon's and Facebook's, which leaves
        // Vungle to fill.
        String[] names = {"Verizon", "Facebook", "Vungle"};
        for (int i = 0; i < names.length; i++) {
            NO_FILLS.subList(1, i + 1).forEach(Runnable::run);
            BannerManager.showBanner(activity, 143, null);
            // The session is read right after showBanner, before the ad fills; the wait below then
            // watches its frame for a child.
            FrameLayout bannerView = (FrameLayout) BannerManager.banners.get(143).adView;
            String shown = "show 143 " + names[i] + " BANNER";
            waitFor(() -> heard.contains(shown) && bannerView.getChildAt(0) != null);
            if (i < 2) {
                // Verizon's and Facebook's banners tell of their clicks
                Object banner = bannerView.getChildAt(0);
                // Verizon fills with an InlineAdView and Facebook with an AdView, so the child's
                // type picks the click call.
                if (banner instanceof InlineAdView) {
                    ((InlineAdView) banner).click();
                } else {
                    ((AdView) banner).click();
                }
                int clicks = i + 1;
                waitFor(() -> Collections.frequency(heard, "click 143") == clicks);
            }
            // Destroying the banner each round makes the next showBanner build a new session.
            BannerManager.destroyBanner(143);
            waitFor(() -> !BannerManager.banners.containsKey(143));
        }
    }

    @Test
    public void tapjoyBidsInTheAuctionAndItsWinningBidIsShown() throws Exception {
        // Only tapjoy is marked programmatic in the config, and the reply names it as the bidder,
        // with its markup as an escaped JSON string.
        server.serve("/auction", 200, "application/json",
                "{\"pmn\": {\"pmn_id\": \"tapjoy\", \"markup\": \"{\\\"id\\\": \\\"bid-1\\\", \\\"ext_data\\\": \\\"x\\\"}\"}}".getBytes(),
                Map.of("X-IA-Ad-Type", "11", "X-IA-Session", "session-1"), 0);
        manager.request(Constants.AdType.INTERSTITIAL, 141);
        waitFor(() -> heard.contains("available 141"));
        // The first /auction request body must carry Tapjoy's bid in
        // mediation_auction_data.pmn_bids.
        JSONObject bid = new JSONObject(server.requests("/auction").get(0).body)
                .getJSONObject("mediation_auction_data").getJSONArray("pmn_bids").getJSONObject(0);
        assertEquals("tapjoy", bid.getString("pmn_id"));

        manager.show(Constants.AdType.INTERSTITIAL, 141, null);
        // The auction winner is reported under the network name "Tapjoy bidder", not plain
        // "Tapjoy".
        waitFor(() -> heard.contains("show 141 Tapjoy bidder INTERSTITIAL") && heard.contains("hide 141"));
    }

    /** The config: the four networks and their placements, with an auction for the interstitial. */
    private String config() throws Exception {
        String[][] waterfalls = {NETWORKS, NETWORKS, {"verizon", "facebook", "vungle"}};
        String[] types = {"interstitial", "rewarded", "banner"};
        JSONArray placements = new JSONArray();
        for (int p = 0; p < 3; p++) {
            JSONArray waterfall = new JSONArray();
            for (String network : waterfalls[p]) {
                // Entry ids are 100 + 10p + the entry's position, because length() is read before
                // the put. That gives interstitial 100 to 103, rewarded 110 to 113 and banner 120
                // to 122.
                waterfall.put(new JSONObject().put("network", network).put("id", 100 + 10 * p + waterfall.length())
                        .put("placement_id", network + "-" + types[p]).put("programmatic", network.equals("tapjoy")));
            }
            JSONObject adUnit = new JSONObject().put("id", 1401 + p).put("waterfall", waterfall);
            if (p == 0) {
                // Only the interstitial ad unit gets the auction URL and an auction_timeout of 2.
                adUnit.put("exchange_url", server.url("/auction")).put("auction_timeout", 2);
            }
            placements.put(new JSONObject().put("id", 141 + p).put("ad_type", types[p])
                    .put("ad_units", new JSONArray().put(adUnit)));
        }
        JSONObject config = new JSONObject().put("placements", placements).put("networks", new JSONArray()
                .put(new JSONObject().put("name", "tapjoy").put("sdk_key", "tapjoy-key"))
                .put(new JSONObject().put("name", "verizon").put("site_id", "verizon-site"))
                .put(new JSONObject().put("name", "facebook"))
                .put(new JSONObject().put("name", "vungle").put("app_id", "vungle-app")));
        return writeConfig(config.toString());
    }
}
