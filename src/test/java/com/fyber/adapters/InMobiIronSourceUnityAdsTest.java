/*
 * Checks the InMobi, ironSource and Unity Ads adapters end to end against the test backend serving
 * configFile's JSON for app 13. Here each test calls start() itself, so it can set a Unity Ads
 * no-fill, the device location or user info before the SDK starts. start() routes callbacks into
 * heard and waits until all three adapters exist. Tests force no-fills on earlier waterfall
 * networks to reach later ones, inspect banners through BannerManager's sessions, and check that
 * location, age and gender reach InMobiSdk.
 */
package com.fyber.adapters;

import static com.fyber.fairbid.mediation.MediationStartTest.startBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.stopBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.waitFor;
import static com.fyber.fairbid.mediation.MediationStartTest.writeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.banner.BannerManager;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.HeardListener;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.user.Gender;
import com.fyber.fairbid.user.UserInfo;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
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

/** The InMobi, ironSource and Unity Ads adapters, started from the config and run through MediationManager. */
@RunWith(RobolectricTestRunner.class)
public class InMobiIronSourceUnityAdsTest {
    private StandInServer server;
    private Activity activity;
    private MediationManager manager;
    /**
     * SDK callback threads append to this list while the test thread polls and clears it, hence a
     * copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        server.serveFile("/config/13", configFile());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // UserInfo is static, so the birth date and gender set by the InMobi test are cleared
        // before the next test runs.
        UserInfo.setBirthDate(null);
        UserInfo.setGender(null);
        stopBackend(server);
    }

    @Test
    public void eachNetworkFillsAndShowsWhenTheOnesBeforeItHaveNoFill() throws Exception {
        start();
        // InMobi leads both 131 and 132, so with no no-fill set it fills both requests.
        InMobiInterstitial.setClicksOnNextShow(1);
        requestAndShow(Constants.AdType.INTERSTITIAL, 131, "show 131 InMobi INTERSTITIAL", "click 131", "hide 131");
        requestAndShow(Constants.AdType.REWARDED, 132, "show 132 InMobi REWARDED", "completion 132 true", "hide 132");

        // One InMobi no-fill moves the request to ironSource. It covers a single load, so it is
        // set again before the rewarded request.
        InMobiInterstitial.setNextLoadNoFill(true);
        IronSource.setClicksOnNextShow(1);
        requestAndShow(Constants.AdType.INTERSTITIAL, 131, "show 131 ironSource INTERSTITIAL", "click 131", "hide 131");
        InMobiInterstitial.setNextLoadNoFill(true);
        requestAndShow(Constants.AdType.REWARDED, 132, "show 132 ironSource REWARDED", "completion 132 true", "hide 132");

        noFillFromInMobiAndIronSource();
        UnityAds.setClicksOnNextShow(1);
        requestAndShow(Constants.AdType.INTERSTITIAL, 131, "show 131 Unity Ads INTERSTITIAL", "click 131", "hide 131");
        noFillFromInMobiAndIronSource();
        // the rewarded placement's next load, after this show, has no fill
        UnityAds.setNextLoadNoFill(true);
        requestAndShow(Constants.AdType.REWARDED, 132, "show 132 Unity Ads REWARDED", "completion 132 true", "hide 132");

        // With InMobi and ironSource at no fill, the Unity Ads no-fill set before the previous
        // show now applies, so the rewarded waterfall runs out.
        noFillFromInMobiAndIronSource();
        manager.request(Constants.AdType.REWARDED, 132);
        waitFor(() -> heard.contains("unavailable 132"));
    }

    @Test
    public void bannersLoadThroughBannerLoadTaskAndBannerView() throws Exception {
        start();
        BannerManager.showBanner(activity, 133, null);
        // The session's adView is a FrameLayout whose first child is the network's view. For
        // InMobi that child is itself a FrameLayout holding the InMobiBanner.
        waitFor(() -> heard.containsAll(List.of("load 133", "show 133 InMobi BANNER"))
                && bannerView() instanceof FrameLayout && ((FrameLayout) bannerView()).getChildAt(0) instanceof InMobiBanner);
        BannerManager.destroyBanner(133);
        // Waiting until the session leaves banners makes sure the next showBanner starts a fresh
        // session.
        waitFor(() -> !BannerManager.banners.containsKey(133));

        // Banner 133 has no ironSource entry, so one InMobi no-fill moves it to Unity Ads. Its
        // BannerView sits directly in the session's frame.
        InMobiInterstitial.setNextLoadNoFill(true);
        BannerManager.showBanner(activity, 133, null);
        waitFor(() -> heard.contains("show 133 Unity Ads BANNER") && bannerView() instanceof BannerView);
    }

    @Test
    public void unityBannerFailsAtOnceWhenItsPlacementHasNoFill() throws Exception {
        // the stand-in loads the banner placement first, with no fill
        UnityAds.setNextLoadNoFill(true);
        start();
        InMobiInterstitial.setNextLoadNoFill(true);
        BannerManager.showBanner(activity, 133, null);
        waitFor(() -> heard.contains("error 133"));
        // A failed banner fetch must leave nothing pending in the Unity Ads adapter.
        assertTrue(((UnityAdsAdapter) manager.adapterPool.getAdapter("unityads", true)).pendingBannerFetches.isEmpty());
    }

    @Test
    public void inMobiGetsTheLocationAgeAndGender() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setLastKnownLocation(52.52, 1000);
        // 30 × 366 = 10980 days. That is past any 30-year span (at most 10958 days) and short of
        // 31 years, so the age comes out as 30.
        UserInfo.setBirthDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30 * 366)));
        UserInfo.setGender(Gender.FEMALE);
        start();
        assertEquals(52.52, InMobiSdk.getLocation().getLatitude(), 0);
        assertEquals(30, InMobiSdk.getAge().intValue());
        assertEquals(InMobiSdk.Gender.FEMALE, InMobiSdk.getGender());

        // a later location reaches InMobi through its subscription
        setLastKnownLocation(48.85, 2000);
        // refresh rereads the newer last-known location. Idling the main looper delivers it to
        // InMobi before the assert.
        manager.adapterPool.locationProvider.refresh(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.85, InMobiSdk.getLocation().getLatitude(), 0);
    }

    /** Starts the SDK, takes the device's location, and waits until the three adapters have started. */
    private void start() throws Exception {
        // These names match the placement_id values of the Unity Ads entries in configFile, in
        // banner, interstitial, rewarded order.
        UnityAds.setPlacements("unity-banner-13", "unity-interstitial-13", "unity-rewarded-13");
        MediationManager.start("13", activity);
        manager = MediationManager.getInstance();
        // Reads the location set before start, which inMobiGetsTheLocationAgeAndGender relies on.
        manager.adapterPool.locationProvider.refresh(activity);
        manager.setInterstitialListener(new HeardListener(heard));
        manager.setRewardedListener(new HeardListener(heard));
        manager.setBannerListener(new HeardListener(heard));
        manager.setAutoRequesting(131, false);
        manager.setAutoRequesting(132, false);
        // Blocks for up to ten seconds on the config fetch. A timeout throws and fails the test.
        manager.mediateEndpointRequester.configurationCacheFuture.get(10, TimeUnit.SECONDS);
        waitFor(() -> manager.adapterPool.getAdapter("inmobi", true) != null
                && manager.adapterPool.getAdapter("ironsource", true) != null
                && manager.adapterPool.getAdapter("unityads", true) != null);
        // Unity Ads tells the placements' states on the main thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests the placement, shows its ad and waits for the callbacks expected. */
    private void requestAndShow(Constants.AdType adType, int placementId, String... expected) throws Exception {
        // Clearing first means each call sees only its own callbacks, so plain contains checks are
        // enough without counting.
        heard.clear();
        manager.request(adType, placementId);
        waitFor(() -> heard.contains("available " + placementId));
        manager.show(adType, placementId, null);
        waitFor(() -> heard.containsAll(List.of(expected)));
    }

    /** The view the banner of placement 133 shows, or null. */
    private static View bannerView() {
        BannerManager.BannerSession session = BannerManager.banners.get(133);
        // The session's adView is a FrameLayout. Its first child is the view the winning network
        // supplied.
        return session == null ? null : ((FrameLayout) session.adView).getChildAt(0);
    }

    private void noFillFromInMobiAndIronSource() {
        InMobiInterstitial.setNextLoadNoFill(true);
        IronSource.setNextLoadNoFill(true);
    }

    private void setLastKnownLocation(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setTime(time);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Placements 131 (interstitial) and 132 (rewarded): InMobi, then ironSource, then Unity Ads;
     * 133 (banner): InMobi, then Unity Ads.
     */
    private static String configFile() throws Exception {
        // Each row pairs a network name with its placement_id, in waterfall order.
        String[][] waterfalls = {
                {"inmobi", "1301001", "ironsource", "0", "unityads", "unity-interstitial-13"},
                {"inmobi", "1302001", "ironsource", "1", "unityads", "unity-rewarded-13"},
                {"inmobi", "1303001", "unityads", "unity-banner-13"}};
        String[] types = {"interstitial", "rewarded", "banner"};
        JSONArray placements = new JSONArray();
        for (int i = 0; i < 3; i++) {
            JSONArray waterfall = new JSONArray();
            for (int j = 0; j < waterfalls[i].length; j += 2) {
                // Entry ids are 130 + 3i + j/2. Placement 131 gets 130, 131 and 132; 132 gets 133
                // to 135; the banner gets 136 and 137.
                waterfall.put(new JSONObject().put("network", waterfalls[i][j]).put("id", 130 + 3 * i + j / 2)
                        .put("placement_id", waterfalls[i][j + 1]));
            }
            // Placement ids are 131 + i and ad unit ids 1301 + i, one ad unit per placement.
            placements.put(new JSONObject().put("id", 131 + i).put("ad_type", types[i]).put("ad_units",
                    new JSONArray().put(new JSONObject().put("id", 1301 + i).put("waterfall", waterfall))));
        }
        JSONObject config = new JSONObject().put("placements", placements).put("networks", new JSONArray()
                .put(new JSONObject().put("name", "inmobi").put("account_id", "inmobi-account-13"))
                .put(new JSONObject().put("name", "ironsource").put("app_id", "ironsource-app-13"))
                .put(new JSONObject().put("name", "unityads").put("game_id", "1300013")));
        // setUp passes what writeConfig returns to serveFile for /config/13.
        return writeConfig(config.toString());
    }
}
