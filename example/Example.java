import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.AudienceNetworkAds;
import com.fyber.banner.BannerManager;
import com.fyber.config.adunit.AdUnit;
import com.fyber.events2.EventTransport;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.R;
import com.fyber.testsuite.TestSuiteActivity;
import com.fyber.ui.splash.viewmodel.AdController;
import com.fyber.ui.splash.viewmodel.BannerViewModel;
import com.fyber.ui.splash.viewmodel.FullscreenViewModel;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.mediation.config.EndpointRequest;
import com.fyber.support.RetryTimer;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.IronSource;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;
import com.verizon.ads.VASAds;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;
import com.priterex.nativeplugins.features.gameservices.serviceprovider.google.util.PlayerConverter;
import com.priterex.nativeplugins.features.notification.badge.launcher.LauncherBadgeCounter;
import com.veldanix.promotion.Promotion;
import com.veldanix.promotion.PromotionActivity;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The host app's part, with Robolectric as the host: mvn -q test -Pexample.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Cross-promotion: a campaign of two apps, the first already shown up to its limit.
        server.serve("/image.png", "image/png", "image bytes");
        server.serve("/campaign", "text/xml", "<campaign>"
                + "<app><id>1</id><image>" + server.url("/image.png") + "</image><package>com.example.seen</package><repeat>0</repeat></app>"
                + "<app><id>2</id><image>" + server.url("/image.png") + "</image><package>com.example.game</package><repeat>3</repeat></app>"
                + "</campaign>");
        System.setProperty(Promotion.CAMPAIGN_LINK_PROPERTY, server.url("/campaign?app="));
        Promotion promotion = Promotion.load(activity, new PrintingListener());
        waitFor(promotion::isLoaded);
        promotion.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(PromotionActivity.class, intent).setup();
        System.out.println("promotion: PromotionActivity shows " + intent.getStringExtra(Promotion.EXTRA_PACKAGE_NAME));

        // Launcher badge: Robolectric's package manager plays a launcher that takes the broadcast.
        ComponentName launcher = new ComponentName("com.anddoes.launcher", "com.anddoes.launcher.BadgeReceiver");
        shadowOf(activity.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("com.anddoes.launcher.COUNTER_CHANGED"));
        new LauncherBadgeCounter().updateCount(activity, activity.getComponentName(), 5);
        Intent badge = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        System.out.println("badge: " + badge.getAction() + " count=" + badge.getIntExtra("count", 0)
                + " class=" + badge.getStringExtra("class"));

        // Game services: the signed-in player as the map handed to the engine.
        Player player = new PlayerEntity("g1234", "Ann", "ann_plays", Uri.parse("https://img.example/ann.png"),
                null, System.currentTimeMillis());
        System.out.println("player: " + PlayerConverter.toPlayerData(player).toMap());

        // SDK start: the config from the backend stand-in, then a refresh that replaces it.
        server.serveFile("/config/1234", "stubs/standin/sample-config.json");
        System.setProperty(MediateEndpointRequester.ENDPOINT_PROPERTY, server.url("/config/"));
        server.serve("/events", "application/json", "{}");
        // The device has Play services, whose stand-in gives the advertising id.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        System.setProperty(EventTransport.ENDPOINT_PROPERTY, server.url("/events"));
        // The Unity Ads game's placements, as its dashboard would list them.
        UnityAds.setPlacements("video", "rewardedVideo", "banner");
        MediationManager.start("1234", activity);
        MediateEndpointRequester requester = MediationManager.getInstance().getMediateEndpointRequester();
        MediationConfig config = requester.configurationCacheFuture.get(10, TimeUnit.SECONDS);
        printPlacements(config);
        waitFor(() -> !server.requests("/active").isEmpty());
        System.out.println("sdk: report_active_user_url called: " + server.requests("/active").get(0).query);

        // Requests: the waterfall through the AdColony adapter and its SDK stand-in.
        MediationManager manager = MediationManager.getInstance();
        PrintingAdListener adListener = new PrintingAdListener();
        manager.setInterstitialListener(adListener);
        manager.setRewardedListener(adListener);
        waitFor(() -> manager.adapterPool.getAdapter("adcolony", true) != null);
        manager.request(Constants.AdType.INTERSTITIAL, 101);
        manager.request(Constants.AdType.REWARDED, 102);
        waitFor(() -> adListener.heard.containsAll(List.of("available 101", "available 102")));
        // 104: no fill from adcolony or admob: unavailable, then requested again.
        AdColony.setNextLoadNoFill(true);
        MobileAds.setNextLoadNoFill(true);
        manager.request(Constants.AdType.INTERSTITIAL, 104);
        waitFor(() -> adListener.heard.contains("unavailable 104"));
        // A show of the placement now has no fill to show.
        manager.show(Constants.AdType.INTERSTITIAL, 104, null);
        waitFor(() -> adListener.heard.contains("available 104"), System.currentTimeMillis() + 15000);
        // Auction: the backend stand-in answers the exchange with a marketplace (FMP) bid, then with
        // a programmatic (PMN) bid for AdColony; the SDK logs which one won.
        server.serve("/auction", 200, "application/json",
                "{\"ad\": {\"markup\": \"<p>marketplace ad</p>\"}, \"auction\": {\"pricing_value\": 3.5}}".getBytes(),
                Map.of("X-IA-Ad-Type", "4", "X-IA-Session", "session-1"), 0);
        manager.request(Constants.AdType.INTERSTITIAL, 101);
        waitFor(() -> Collections.frequency(adListener.heard, "available 101") == 2);
        server.serve("/auction", 200, "application/json",
                ("{\"pmn\": {\"pmn_id\": \"adcolony\", \"markup\": \"bid\"}, \"auction\": {\"pricing_value\": 5}, "
                        + "\"impression\": \"" + server.url("/impression") + "\", \"click\": \"" + server.url("/click") + "\"}").getBytes(),
                Map.of("X-IA-Ad-Type", "11", "X-IA-Session", "session-2"), 0);
        manager.request(Constants.AdType.INTERSTITIAL, 101);
        waitFor(() -> Collections.frequency(adListener.heard, "available 101") == 3);
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FairBid-Automation")) {
            if (log.msg.startsWith("Auction finished")) {
                System.out.println("sdk: " + log.msg);
            }
        }
        // A TMN answer confirms the waterfall's fill of 102, with its completion URL.
        server.serve("/auction", 200, "application/json",
                ("{\"impression\": \"" + server.url("/impression") + "\", \"completion\": \"" + server.url("/completion") + "\"}").getBytes(),
                Map.of("X-IA-Ad-Type", "14", "X-IA-Session", "session-3"), 0);
        manager.request(Constants.AdType.REWARDED, 102);
        waitFor(() -> Collections.frequency(adListener.heard, "available 102") == 2);

        // Shows: the interstitial of the PMN auction (clicked twice), then the rewarded ad.
        AdColony.setClicksOnNextShow(2);
        manager.show(Constants.AdType.INTERSTITIAL, 101, null);
        waitFor(() -> adListener.heard.containsAll(List.of("show 101", "hide 101")));
        manager.show(Constants.AdType.REWARDED, 102, new RewardedOptions(Map.of("level", "3")));
        waitFor(() -> adListener.heard.containsAll(List.of("show 102", "hide 102"))
                && !server.requests("/completion").isEmpty());
        for (String ping : List.of("/impression", "/click", "/completion")) {
            for (StandInServer.Request request : server.requests(ping)) {
                System.out.println("sdk: the stand-in got " + request.method + " " + ping + " " + request.body);
            }
        }
        // Banners: in the activity, in a ViewGroup of the app, then as a popup under Unity.
        manager.setBannerListener(adListener);
        BannerManager.showBanner(activity, 103, null);
        waitFor(() -> adListener.heard.contains("banner show 103"));
        printBannerParent("in the activity");
        BannerManager.hideBanner(103);
        printBannerParent("hidden");
        BannerManager.showBanner(activity, 103, null);
        printBannerParent("shown again");
        BannerManager.destroyBanner(103);
        waitFor(() -> !BannerManager.banners.containsKey(103));
        FrameLayout appContainer = new FrameLayout(activity);
        activity.addContentView(appContainer, new FrameLayout.LayoutParams(400, 200));
        BannerManager.showBanner(activity, 103, new BannerOptions().placeInContainer(appContainer));
        waitFor(() -> Collections.frequency(adListener.heard, "banner show 103") == 2);
        printBannerParent("with the app's container");
        BannerManager.destroyBanner(103);
        Framework.framework = "unity3d";
        waitFor(() -> !BannerManager.banners.containsKey(103));
        BannerManager.showBanner(activity, 103, null);
        waitFor(() -> Collections.frequency(adListener.heard, "banner show 103") == 3);
        printBannerParent("under unity3d");
        BannerManager.destroyBanner(103);
        Framework.framework = null;
        waitFor(() -> !BannerManager.banners.containsKey(103));
        AdColony.setNextLoadNoFill(true);
        MobileAds.setNextLoadNoFill(true);
        BannerManager.showBanner(activity, 103, null);
        waitFor(() -> adListener.heard.contains("banner error 103"));

        // Test suite: the app opens it with an Intent; the splash gives way to the networks list.
        TestSuiteActivity suite = Robolectric.buildActivity(TestSuiteActivity.class,
                new Intent(activity, TestSuiteActivity.class)).setup().get();
        System.out.println("test suite: opened; the adapters are configured, so the list replaces the splash at once");
        waitFor(() -> suite.findViewById(R.id.networks_list) != null
                && ((ListView) suite.findViewById(R.id.networks_list)).getAdapter().getCount() > 1);
        System.out.println("test suite: networks list, \"" + ((TextView) suite.findViewById(R.id.status_display)).getText()
                + "\" " + listTexts(suite.findViewById(R.id.networks_list)));
        ((ListView) suite.findViewById(R.id.networks_list)).performItemClick(null, 0, 0);
        waitFor(() -> suite.findViewById(R.id.network_status_info_list) != null);
        System.out.println("test suite: AdColony's detail " + listTexts(suite.findViewById(R.id.network_status_info_list)));
        AdController adColony = AdController.instances.get("AdColony");
        FullscreenViewModel interstitial = (FullscreenViewModel) adColony.primaryAds.stream()
                .filter(ad -> ad.placement.placementId.equals("vz0001")).findFirst().get();
        interstitial.load();
        waitFor(() -> interstitial.ready);
        System.out.println("test suite: Load vz0001 -> ready " + interstitial.ready);
        interstitial.show();
        waitFor(() -> !interstitial.ready);
        System.out.println("test suite: Show vz0001 -> shown and closed, ready " + interstitial.ready);
        BannerViewModel bannerInstance = (BannerViewModel) adColony.primaryAds.stream()
                .filter(ad -> ad.placement.placementId.equals("vz0004")).findFirst().get();
        bannerInstance.load();
        waitFor(() -> bannerInstance.banner != null);
        System.out.println("test suite: Load vz0004 -> " + bannerInstance.banner.getRealBannerView().getClass().getSimpleName());
        bannerInstance.release();
        System.out.println("test suite: Close vz0004 -> banner " + bannerInstance.banner);
        AdColony.setNextLoadNoFill(true);
        interstitial.load();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        System.out.println("test suite: Load vz0001 with no fill -> toast \"" + ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText() + "\"");

        // AdMob, AppLovin and Chartboost in turn: 121 (interstitial), 122 (rewarded) and 123 (banner,
        // without Chartboost) list them in this order, so the networks before one are told to have no fill.
        manager.setAutoRequesting(121, false);
        manager.setAutoRequesting(122, false);
        waitFor(() -> manager.adapterPool.getAdapter("chartboost", true) != null);
        String[] networks = {"AdMob", "AppLovin", "Chartboost"};
        List<Runnable> clicks = List.of(() -> MobileAds.setClickOnNextShow(true),
                () -> AppLovinSdk.setClickOnNextShow(true), () -> Chartboost.setClickOnNextShow(true));
        for (int n = 0, round = 1; n < networks.length; n++, round++) {
            int times = round;
            for (Constants.AdType adType : n < 2 ? List.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED,
                    Constants.AdType.BANNER) : List.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED)) {
                int placementId = 120 + adType.ordinal();
                if (n > 0) MobileAds.setNextLoadNoFill(true);
                if (n > 1) AppLovinSdk.setNextLoadNoFill(true);
                if (adType == Constants.AdType.BANNER) {
                    BannerManager.showBanner(activity, placementId, null);
                    waitFor(() -> Collections.frequency(adListener.heard, "banner show " + placementId) == times);
                    BannerManager.destroyBanner(placementId);
                    continue;
                }
                manager.request(adType, placementId);
                waitFor(() -> Collections.frequency(adListener.heard, "available " + placementId) == times);
                if (adType == Constants.AdType.INTERSTITIAL) clicks.get(n).run();
                manager.show(adType, placementId, null);
                waitFor(() -> Collections.frequency(adListener.heard, "show " + placementId) == times
                        && Collections.frequency(adListener.heard, "hide " + placementId) == times);
            }
        }

        // InMobi, ironSource and Unity Ads (131-133): InMobi gets the device's location from the location provider;
        // each network fills and shows its formats once the networks before it have no fill.
        waitFor(() -> Stream.of("inmobi", "ironsource", "unityads").allMatch(name -> manager.adapterPool.getAdapter(name, true) != null));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        manager.setAutoRequesting(131, false);
        manager.setAutoRequesting(132, false);
        for (int count : new int[]{1, 2, 3}) {
            for (int placementId : new int[]{131, 132}) {
                Constants.AdType adType = placementId == 131 ? Constants.AdType.INTERSTITIAL : Constants.AdType.REWARDED;
                InMobiInterstitial.setNextLoadNoFill(count > 1);
                IronSource.setNextLoadNoFill(count > 2);
                manager.request(adType, placementId);
                waitFor(() -> Collections.frequency(adListener.heard, "available " + placementId) == count);
                manager.show(adType, placementId, null);
                waitFor(() -> Stream.of("show ", "hide ", placementId == 131 ? "hide " : "completion, rewarded true ")
                        .allMatch(callback -> Collections.frequency(adListener.heard, callback + placementId) == count));
            }
        }
        System.out.println("sdk: InMobi got the location at latitude " + InMobiSdk.getLocation().getLatitude());
        for (int count : new int[]{1, 2}) {
            InMobiInterstitial.setNextLoadNoFill(count == 2);
            BannerManager.showBanner(activity, 133, null);
            waitFor(() -> Collections.frequency(adListener.heard, "banner show 133") == count);
            BannerManager.destroyBanner(133);
            waitFor(() -> !BannerManager.banners.containsKey(133));
        }

        // Tapjoy, Verizon, Facebook and Vungle fill 141-143 in turn after no fills; Tapjoy wins a PMN auction.
        List<Runnable> noFills = List.of(() -> Tapjoy.setNextLoadNoFill(true),
                () -> VASAds.setNextLoadNoFill(true), () -> AudienceNetworkAds.setNextLoadNoFill(true));
        server.serve("/auction", 204, "application/json", new byte[0]);
        List.of(141, 142).forEach(id -> manager.setAutoRequesting(id, false));
        waitFor(() -> manager.adapterPool.getAdapter("tapjoy", true) != null && manager.adapterPool.getAdapter("vungle", true) != null);
        for (int n : List.of(1, 2, 3, 4)) {
            for (int id : List.of(141, 142)) {
                Constants.AdType type = id == 141 ? Constants.AdType.INTERSTITIAL : Constants.AdType.REWARDED;
                noFills.subList(0, n - 1).forEach(Runnable::run);
                manager.request(type, id);
                waitFor(() -> Collections.frequency(adListener.heard, "available " + id) == n);
                manager.show(type, id, id == 142 ? new RewardedOptions(Map.of()) : null);
                waitFor(() -> Collections.frequency(adListener.heard, "hide " + id) == n);
            }
            if (n > 1) {
                noFills.subList(1, n - 1).forEach(Runnable::run);
                BannerManager.showBanner(activity, 143, null);
                waitFor(() -> Collections.frequency(adListener.heard, "banner show 143") == n - 1);
                BannerManager.destroyBanner(143);
                waitFor(() -> !BannerManager.banners.containsKey(143));
            }
        }
        server.serve("/auction", 200, "application/json", ("{\"pmn\": {\"pmn_id\": \"tapjoy\", \"markup\": \"{\\\"id\\\": "
                + "\\\"bid-14\\\", \\\"ext_data\\\": \\\"x\\\"}\"}, \"auction\": {\"pricing_value\": 4}}").getBytes(),
                Map.of("X-IA-Ad-Type", "11", "X-IA-Session", "session-14"), 0);
        manager.request(Constants.AdType.INTERSTITIAL, 141);
        waitFor(() -> Collections.frequency(adListener.heard, "available 141") == 5);
        manager.show(Constants.AdType.INTERSTITIAL, 141, null);
        waitFor(() -> Collections.frequency(adListener.heard, "hide 141") == 5);

        List<Integer> eventIds = new ArrayList<>();
        for (StandInServer.Request request : server.requests("/events")) {
            eventIds.add(new JSONObject(request.body).getJSONArray("events").getJSONObject(0).getInt("event_id"));
        }
        System.out.println("sdk: " + eventIds.size() + " audit events posted to the stand-in, of the kinds " + new TreeSet<>(eventIds));

        server.serve("/config/1234", "application/json",
                "{\"placements\": [{\"id\": 201, \"name\": \"Pause\", \"ad_type\": \"rewarded\"}]}");
        new RetryTimer(new EndpointRequest(requester), new RetryTimer.BackoffPolicy(2.0, 4L, TimeUnit.SECONDS),
                requester.executorService).scheduleWithDelay(0, TimeUnit.SECONDS);
        waitFor(() -> config.getMediateResponseParser().getPlacements().containsKey(201));
        System.out.println("sdk: config refreshed");
        printPlacements(config);

        server.stop();
    }

    private static void printPlacements(MediationConfig config) {
        for (Placement placement : config.getMediateResponseParser().getPlacements().values()) {
            System.out.println("sdk: placement " + placement.getId() + " \"" + placement.getName() + "\" " + placement.getAdType());
            for (AdUnit adUnit : placement.getAdUnits()) {
                StringBuilder waterfall = new StringBuilder();
                for (NetworkModel networkModel : adUnit.networkModels) {
                    waterfall.append(' ').append(networkModel.name).append('/').append(networkModel.getPlacementId());
                }
                System.out.println("sdk:   ad unit " + adUnit.id + " \"" + adUnit.name + "\" waterfall:" + waterfall);
            }
        }
    }

    /** The texts of the list's rows, as it draws them. */
    private static List<String> listTexts(ListView listView) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            collectTexts(listView.getAdapter().getView(i, null, listView), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void printBannerParent(String when) throws InterruptedException {
        BannerManager.BannerSession session = BannerManager.banners.get(103);
        waitFor(() -> session.adView.getChildCount() > 0);
        Object parent = session.adView.getParent();
        System.out.println("sdk: banner " + when + ": parent " + (parent == null ? "none" : parent.getClass().getSimpleName()
                + " " + ((View) parent).getId()) + ", showing " + session.adView.getChildAt(0).getClass().getSimpleName());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, System.currentTimeMillis() + 10000);
    }

    private static void waitFor(BooleanSupplier condition, long end) throws InterruptedException {
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static class PrintingAdListener implements InterstitialListener, RewardedListener, BannerListener {
        final List<String> heard = new CopyOnWriteArrayList<>();

        private void print(String callback, String placementId) {
            heard.add(callback + " " + placementId);
            System.out.println("sdk: placement " + placementId + ": " + callback);
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            System.out.println("sdk: placement " + placementId + ": shown by " + impressionData.getDemandSource()
                    + ", price " + impressionData.getNetPayout() + ", " + impressionData.getPlacementType());
            print("show", placementId);
            if (impressionData.getPlacementType() == PlacementType.BANNER) {
                heard.add("banner show " + placementId);
            }
        }

        @Override
        public void onClick(String placementId) {
            print("click", placementId);
        }

        @Override
        public void onHide(String placementId) {
            print("hide", placementId);
        }

        @Override
        public void onShowFailure(String placementId, ImpressionData impressionData) {
            print("show failure", placementId);
        }

        @Override
        public void onAvailable(String placementId) {
            print("available", placementId);
        }

        @Override
        public void onUnavailable(String placementId) {
            print("unavailable", placementId);
        }

        @Override
        public void onRequestStart(String placementId) {
            print("request start", placementId);
        }

        @Override
        public void onError(String placementId, BannerError error) {
            print("banner error (" + error + ")", placementId);
            heard.add("banner error " + placementId);
        }

        @Override
        public void onLoad(String placementId) {
            print("banner load", placementId);
        }

        @Override
        public void onCompletion(String placementId, boolean userRewarded) {
            print("completion, rewarded " + userRewarded, placementId);
        }
    }

    private static class PrintingListener implements Promotion.Listener {
        @Override
        public void onPromotionLoaded(Promotion promotion) {
            System.out.println("promotion: loaded, app " + promotion.getApp().getPackageName());
        }

        @Override
        public void onPromotionVideoLoaded(Promotion promotion) {
            System.out.println("promotion: video loaded");
        }

        @Override
        public void onPromotionShow(Promotion promotion) {
            System.out.println("promotion: show");
        }

        @Override
        public void onPromotionFailedToLoad(Promotion promotion, int errorCode) {
            System.out.println("promotion: failed to load, code " + errorCode);
        }

        @Override
        public void onPromotionEnded() {
            System.out.println("promotion: ended");
        }

        @Override
        public void onPromotionVideoStarted() {
            System.out.println("promotion: video started");
        }

        @Override
        public void onPromotionVideoEnded() {
            System.out.println("promotion: video ended");
        }
    }
}
