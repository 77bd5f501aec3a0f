/*
 * Runs interstitial, rewarded and banner placements end to end through MediationManager against
 * the test backend serving CONFIG, and checks which of AdMob, AppLovin and Chartboost fills each
 * one. setUp starts the SDK for app 12, routes every callback into heard through one
 * HeardListener, and waits for the config and all three adapters. Each test forces no-fills on the
 * networks ahead in a waterfall so that a later one fills, then counts strings in heard to check
 * fills, shows, hides, clicks and completions.
 */
package com.fyber.adapters;

import static com.fyber.fairbid.mediation.MediationStartTest.startBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.stopBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.fyber.banner.BannerManager;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.HeardListener;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * AdMob, AppLovin and Chartboost through their stand-ins: placements 121 (interstitial) and 122
 * (rewarded) have admob, applovin and chartboost in their waterfalls, 123 (banner) admob and
 * applovin. A no-fill of the networks before one lets it fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAppLovinChartboostTest {
    /**
     * Built with placement(). 121 and 122 list admob, applovin and chartboost in that order, with
     * entry ids starting at 120 and 123. 123 lists only admob and applovin, starting at 126. The
     * admob test device id here must show up in AdmobNetworkAdapter.testDeviceIds.
     */
    private static final String CONFIG = "{\"networks\": ["
            + "{\"name\": \"admob\", \"app_id\": \"ca-app-pub-1~1\", \"test_device_ids\": \"CONFIGDEVICE\"},"
            + "{\"name\": \"applovin\", \"sdk_key\": \"key0001\"},"
            + "{\"name\": \"chartboost\", \"app_id\": \"cb0001\", \"app_signature\": \"sig0001\"}],"
            + "\"placements\": ["
            + placement(121, "interstitial", 120, true) + ","
            + placement(122, "rewarded", 123, true) + ","
            + placement(123, "banner", 126, false) + "]}";

    private StandInServer server;
    private Activity activity;
    private MediationManager manager;
    /**
     * SDK callbacks append to this list while the test thread polls it in waitFor. A copy-on-write
     * list allows reading while it grows.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        server.serve("/config/12", "application/json", CONFIG);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationManager.start("12", activity);
        manager = MediationManager.getInstance();
        HeardListener listener = new HeardListener(heard);
        manager.setInterstitialListener(listener);
        manager.setRewardedListener(listener);
        manager.setBannerListener(listener);
        // With auto-requesting off, 121 and 122 load only on manager.request. This keeps the
        // available counts in requestAndShow exact.
        manager.setAutoRequesting(121, false);
        manager.setAutoRequesting(122, false);
        // Blocks for up to ten seconds on the config fetch. A timeout throws and fails the test.
        manager.mediateEndpointRequester.configurationCacheFuture.get(10, TimeUnit.SECONDS);
        // chartboost tells of its start later, on the main thread
        waitFor(() -> List.of("admob", "applovin", "chartboost").stream()
                .allMatch(name -> manager.adapterPool.getAdapter(name, true) != null));
    }

    @After
    public void tearDown() {
        stopBackend(server);
    }

    @Test
    public void admobShowsEachFormatAndPassesTheTestDevices() throws Exception {
        NetworkAdapter admob = manager.adapterPool.getAdapter("admob", true);
        admob.setTestMode(true);
        MobileAds.setClickOnNextShow(true);
        requestAndShow(Constants.AdType.INTERSTITIAL, 121, "AdMob", 1);
        assertTrue(heard.contains("click 121"));
        // Both the device id from the config and the id that test mode produces must have reached
        // AdMob's set.
        assertTrue(AdmobNetworkAdapter.testDeviceIds.containsAll(List.of("CONFIGDEVICE", admob.getTestModeState().first)));

        requestAndShow(Constants.AdType.REWARDED, 122, "AdMob", 1);
        waitFor(() -> heard.contains("completion 122 true"));
        // showBanner both loads and shows. No no-fill is set, so AdMob, first in 123's waterfall,
        // is expected to show.
        BannerManager.showBanner(activity, 123, null);
        waitFor(() -> heard.contains("show 123 AdMob BANNER"));
    }

    @Test
    public void appLovinShowsEachFormatAfterANoFillFromAdmob() throws Exception {
        // Each setNextLoadNoFill covers one load, so it is set again before every format below.
        MobileAds.setNextLoadNoFill(true);
        AppLovinSdk.setClickOnNextShow(true);
        requestAndShow(Constants.AdType.INTERSTITIAL, 121, "AppLovin", 1);
        assertTrue(heard.contains("click 121"));

        MobileAds.setNextLoadNoFill(true);
        requestAndShow(Constants.AdType.REWARDED, 122, "AppLovin", 1);
        waitFor(() -> heard.contains("completion 122 true"));
        MobileAds.setNextLoadNoFill(true);
        BannerManager.showBanner(activity, 123, null);
        waitFor(() -> heard.contains("show 123 AppLovin BANNER"));
    }

    @Test
    public void chartboostShowsTwoAdsOnOneLocationInTurnThenHasNoFill() throws Exception {
        // Two rounds share the single Chartboost location "Default". Passing nth = i makes round 2
        // wait for its own fill, show and hide rather than matching round 1's.
        for (int i = 1; i <= 2; i++) {
            MobileAds.setNextLoadNoFill(true);
            AppLovinSdk.setNextLoadNoFill(true);
            Chartboost.setClickOnNextShow(true);
            requestAndShow(Constants.AdType.INTERSTITIAL, 121, "Chartboost", i);
        }
        assertEquals(2, Collections.frequency(heard, "click 121"));

        MobileAds.setNextLoadNoFill(true);
        AppLovinSdk.setNextLoadNoFill(true);
        requestAndShow(Constants.AdType.REWARDED, 122, "Chartboost", 1);
        waitFor(() -> heard.contains("completion 122 true"));

        // With all three networks at no fill the waterfall runs out, and 121 reports unavailable.
        MobileAds.setNextLoadNoFill(true);
        AppLovinSdk.setNextLoadNoFill(true);
        Chartboost.setNextLoadNoFill(true);
        manager.request(Constants.AdType.INTERSTITIAL, 121);
        waitFor(() -> heard.contains("unavailable 121"));
    }

    /** Requests the placement, waits for its nth fill, shows it and waits for the network's nth show and hide. */
    private void requestAndShow(Constants.AdType adType, int placementId, String network, int nth) throws Exception {
        manager.request(adType, placementId);
        // Counting instead of contains lets a test reuse a placement. In round 2 nth is 2, so
        // round 1's lone "available 121" does not satisfy the wait.
        waitFor(() -> Collections.frequency(heard, "available " + placementId) == nth);
        manager.show(adType, placementId, null);
        waitFor(() -> Collections.frequency(heard, "show " + placementId + " " + network + " " + adType) == nth
                && Collections.frequency(heard, "hide " + placementId) == nth);
    }

    /** Ad unit 1080 + id: admob, applovin and, with chartboost, its location "Default", numbered from firstId. */
    private static String placement(int id, String adType, int firstId, boolean chartboost) {
        // For example, placement(121, "interstitial", 120, true) gives ad unit 1201 with admob id
        // 120, applovin id 121 and chartboost id 122. The banner call passes false, so chartboost
        // is left out.
        return "{\"id\": " + id + ", \"ad_type\": \"" + adType + "\", \"ad_units\": [{\"id\": " + (id + 1080)
                + ", \"waterfall\": ["
                + "{\"network\": \"admob\", \"id\": " + firstId + ", \"placement_id\": \"ca-app-pub-1/" + id + "\"},"
                + "{\"network\": \"applovin\", \"id\": " + (firstId + 1) + ", \"placement_id\": \"zone" + id + "\"}"
                + (chartboost ? ",{\"network\": \"chartboost\", \"id\": " + (firstId + 2) + ", \"placement_id\": \"Default\"}" : "")
                + "]}]}";
    }
}
