/*
 * Runs a host app under Robolectric through several SDK features against a local StandInServer: a
 * cross-promotion campaign, a launcher badge broadcast, a game-services player conversion,
 * mediation start with interstitial, rewarded and banner placements, and the test suite screens,
 * then prints what the server received. System properties point each SDK endpoint at the server,
 * so they are set before the call that uses them. Every ad callback lands in one
 * PrintingAdListener, whose heard list is what waitFor polls while it idles the main looper. Each
 * serveAuction call sets the body the next auction request gets, so it comes before the request it
 * is for.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColony;
import com.fyber.banner.BannerManager;
import com.fyber.events2.EventTransport;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.R;
import com.fyber.testsuite.TestSuiteActivity;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;
import com.priterex.nativeplugins.features.gameservices.serviceprovider.google.util.PlayerConverter;
import com.priterex.nativeplugins.features.notification.badge.launcher.LauncherBadgeCounter;
import com.veldanix.promotion.Promotion;
import com.veldanix.promotion.PromotionActivity;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The host app's part, with Robolectric as the host: mvn -q test -Pexample.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // StandInServer answers each path with whatever was served for it and keeps the requests
        // it got, which the end of the run reads back through requests(path).
        StandInServer server = new StandInServer();
        // setup() takes the activity through create, start and resume, so it has a content view
        // and can start other activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Cross-promotion: a campaign of two apps, the first already shown up to its limit.
        server.serve("/image.png", "image/png", "image bytes");
        // Both image links point back at the same server, so loading a campaign image also goes
        // through it.
        server.serve("/campaign", "text/xml", "<campaign>"
                + "<app><id>1</id><image>" + server.url("/image.png") + "</image><package>com.example.seen</package><repeat>0</repeat></app>"
                + "<app><id>2</id><image>" + server.url("/image.png") + "</image><package>com.example.game</package><repeat>3</repeat></app>"
                + "</campaign>");
        // Set before load, which is the call that fetches the campaign from this link.
        System.setProperty(Promotion.CAMPAIGN_LINK_PROPERTY, server.url("/campaign?app="));
        Promotion promotion = Promotion.load(activity, new PrintingListener());
        // Loading finishes asynchronously; waitFor idles the main looper until isLoaded turns
        // true.
        waitFor(promotion::isLoaded);
        promotion.show();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the next line builds the activity from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(PromotionActivity.class, intent).setup();
        // By the campaign above this is the app not yet shown up to its limit.
        System.out.println("promotion: PromotionActivity shows " + intent.getStringExtra(Promotion.EXTRA_PACKAGE_NAME));

        // Launcher badge: Robolectric's package manager plays a launcher that takes the broadcast.
        ComponentName launcher = new ComponentName("com.anddoes.launcher", "com.anddoes.launcher.BadgeReceiver");
        // Registering the receiver and its filter makes the package manager report a receiver for
        // the COUNTER_CHANGED action.
        shadowOf(activity.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("com.anddoes.launcher.COUNTER_CHANGED"));
        // Asks for a badge of 5 for this activity's component; the broadcast is recorded by the
        // shadow application rather than delivered.
        new LauncherBadgeCounter().updateCount(activity, activity.getComponentName(), 5);
        // get(0) throws if updateCount sent no broadcast at all.
        Intent badge = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        System.out.println("badge: " + badge.getAction() + " count=" + badge.getIntExtra("count", 0)
                + " class=" + badge.getStringExtra("class"));

        // Game services: the signed-in player as the map handed to the engine.
        Player player = new PlayerEntity("g1234", "Ann", "ann_plays", Uri.parse("https://img.example/ann.png"),
                null, System.currentTimeMillis());
        // toMap gives the map form of the converted player, printed as it would reach the engine.
        System.out.println("player: " + PlayerConverter.toPlayerData(player).toMap());

        // SDK start: settings point the SDK at the backend stand-in, which serves the sample config.
        server.serveFile("/config/1234", "stubs/standin/sample-config.json");
        // Each event post is answered with an empty JSON object; the posts are read back at the
        // end to count event kinds.
        server.serve("/events", "application/json", "{}");
        System.setProperty(MediateEndpointRequester.ENDPOINT_PROPERTY, server.url("/config/"));
        System.setProperty(EventTransport.ENDPOINT_PROPERTY, server.url("/events"));
        // The device has Play services, whose stand-in gives the advertising id.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // FetchFutureBinder.getAdvertisingIdInfo throws an IOException when the package lookup for
        // com.google.android.gms fails, so the package is installed first.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        // The Unity Ads game's placements, as its dashboard would list them.
        UnityAds.setPlacements("video", "rewardedVideo", "banner");
        // Comes after the endpoint properties and the package install, because start uses them.
        MediationManager.start("1234", activity);
        MediationManager manager = MediationManager.getInstance();
        // One listener serves all three ad types, so all their callbacks go into the same heard
        // list.
        PrintingAdListener listener = new PrintingAdListener();
        manager.setInterstitialListener(listener);
        manager.setRewardedListener(listener);
        manager.setBannerListener(listener);

        // An interstitial that the marketplace wins in the auction.
        serveAuction(server, "4", "{\"ad\": {\"markup\": \"<p>marketplace ad</p>\"}, \"auction\": {\"pricing_value\": 3.5}}");
        manager.request(Constants.AdType.INTERSTITIAL, 101);
        // heard entries read "callback placementId", so "available 101" means onAvailable fired
        // for placement 101.
        waitFor(() -> listener.heard.contains("available 101"));
        manager.show(Constants.AdType.INTERSTITIAL, 101, null);
        // Waiting for the hide means the interstitial was shown and then closed.
        waitFor(() -> listener.heard.contains("hide 101"));
        // A rewarded ad that AdColony wins as a programmatic bid, clicked once; the completion URL
        // gets the app's custom parameters.
        serveAuction(server, "11", "{\"pmn\": {\"pmn_id\": \"adcolony\", \"markup\": \"bid\"}, \"auction\": {\"pricing_value\": 5}, "
                + "\"impression\": \"" + server.url("/impression") + "\", \"click\": \"" + server.url("/click")
                + "\", \"completion\": \"" + server.url("/completion") + "\"}");
        // The pmn object names the winning network; AuctionResponse.getStatus treats an empty pmn
        // object as invalid.
        manager.request(Constants.AdType.REWARDED, 102);
        waitFor(() -> listener.heard.contains("available 102"));
        // Makes the next AdColony show report one click, so placement 102 should hear a click too.
        AdColony.setClicksOnNextShow(1);
        // The level=3 custom parameter is what the completion call is expected to carry to the
        // server.
        manager.show(Constants.AdType.REWARDED, 102, new RewardedOptions(Map.of("level", "3")));
        // containsAll waits for both the rewarded completion and the hide, in either order.
        waitFor(() -> listener.heard.containsAll(List.of("completion, rewarded true 102", "hide 102")));
        // A placement with no fill from its networks: unavailable, and its show fails.
        AdColony.setNextLoadNoFill(true);
        // With both networks reporting no fill, placement 104 gets no ad, so it turns unavailable
        // and a later show can only fail.
        MobileAds.setNextLoadNoFill(true);
        manager.request(Constants.AdType.INTERSTITIAL, 104);
        waitFor(() -> listener.heard.contains("unavailable 104"));
        manager.show(Constants.AdType.INTERSTITIAL, 104, null);
        waitFor(() -> listener.heard.contains("show failure 104"));

        // Banners (the marketplace wins their auction): in the activity, hidden, shown again and
        // destroyed; then in a ViewGroup of the app; then as a popup under Unity.
        serveAuction(server, "4", "{\"ad\": {\"markup\": \"<i>strip</i>\"}, \"auction\": {\"pricing_value\": 0.75}}");
        // android.R.id.content is the activity's content frame, where a banner shown with null
        // options is expected to be attached.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Clearing drops any earlier "show 103" entry; otherwise the waits after a later
        // showBanner would pass at once on the stale entry.
        listener.heard.clear();
        BannerManager.showBanner(activity, 103, null);
        // showing needs a BannerView that already holds an ad view, not just the empty banner
        // container.
        waitFor(() -> listener.heard.containsAll(List.of("banner load 103", "show 103")) && showing(content));
        printBanner("in the activity", content);
        BannerManager.hideBanner(103);
        // Waits until no direct child of the content frame is a BannerView.
        waitFor(() -> bannerIn(content) == null);
        printBanner("hidden", content);
        BannerManager.showBanner(activity, 103, null);
        // No clear before this show, so only the view is waited for; "show 103" is already in
        // heard from the first show.
        waitFor(() -> showing(content));
        printBanner("shown again", content);
        BannerManager.destroyBanner(103);
        waitFor(() -> bannerIn(content) == null);
        printBanner("destroyed", content);
        FrameLayout appContainer = new FrameLayout(activity);
        // The app's own 400 by 200 frame, added next to the existing content.
        activity.addContentView(appContainer, new FrameLayout.LayoutParams(400, 200));
        listener.heard.clear();
        BannerManager.showBanner(activity, 103, new BannerOptions().placeInContainer(appContainer));
        waitFor(() -> listener.heard.contains("show 103") && showing(appContainer));
        printBanner("in the app's container", appContainer);
        BannerManager.destroyBanner(103);
        // Setting the framework to unity3d changes where the banner goes; it is reset to null
        // afterwards so later code sees the default again.
        Framework.framework = "unity3d";
        listener.heard.clear();
        BannerManager.showBanner(activity, 103, null);
        waitFor(() -> listener.heard.contains("show 103"));
        // Prints "none" when the activity's content frame holds no BannerView.
        System.out.println("sdk: banner under unity3d: in a popup, the activity's content holds " + (bannerIn(content) == null ? "none" : "one"));
        BannerManager.destroyBanner(103);
        Framework.framework = null;

        // Test suite: the app opens it; a tap on AdColony's row, then Load and Show of an instance.
        ActivityController<TestSuiteActivity> suiteController = Robolectric.buildActivity(TestSuiteActivity.class,
                new Intent(activity, TestSuiteActivity.class)).setup();
        TestSuiteActivity suite = suiteController.get();
        // The networks list can appear and fill only after the screen has loaded, so the wait
        // needs both the view and more than one row.
        waitFor(() -> suite.findViewById(R.id.networks_list) != null
                && ((ListView) suite.findViewById(R.id.networks_list)).getAdapter().getCount() > 1);
        ListView networks = suite.findViewById(R.id.networks_list);
        System.out.println("test suite: \"" + ((TextView) suite.findViewById(R.id.status_display)).getText() + "\" " + listTexts(networks));
        // A click on position 0 opens that network's detail list.
        networks.performItemClick(null, 0, 0);
        waitFor(() -> suite.findViewById(R.id.network_status_info_list) != null);
        ListView detail = suite.findViewById(R.id.network_status_info_list);
        System.out.println("test suite: " + listTexts(detail));
        // The row is looked up again for each step, since a ListView reuses its row views on
        // layout and a held reference may no longer be this instance's row.
        instanceRow(detail, "vz0001 (INTERSTITIAL)").findViewById(R.id.primary_button).performClick();
        // Show (the secondary button) becomes enabled only once the load has finished.
        waitFor(() -> instanceRow(detail, "vz0001 (INTERSTITIAL)").findViewById(R.id.secondary_button).isEnabled());
        System.out.println("test suite: Load vz0001: Show is enabled");
        instanceRow(detail, "vz0001 (INTERSTITIAL)").findViewById(R.id.secondary_button).performClick();
        // Show turning disabled again signals that the ad was shown and then closed.
        waitFor(() -> !instanceRow(detail, "vz0001 (INTERSTITIAL)").findViewById(R.id.secondary_button).isEnabled());
        System.out.println("test suite: Show vz0001: shown and closed, Show is disabled again");
        // Taking the activity down through pause, stop and destroy lets it run its teardown before
        // the server stops.
        suiteController.pause().stop().destroy();

        // What the backend stand-in got.
        System.out.println("sdk: report_active_user_url called: " + server.requests("/active").get(0).query);
        for (String ping : List.of("/impression", "/click", "/completion")) {
            for (StandInServer.Request request : server.requests(ping)) {
                System.out.println("sdk: the stand-in got " + request.method + " " + ping + " " + request.body);
            }
        }
        List<Integer> eventIds = new ArrayList<>();
        for (StandInServer.Request request : server.requests("/events")) {
            // Only the first event of each post is read; for example posts whose first event_ids
            // are 1, 5 and 1 give a count of 3.
            eventIds.add(new JSONObject(request.body).getJSONArray("events").getJSONObject(0).getInt("event_id"));
        }
        // The TreeSet sorts and de-duplicates, so ids 1, 5, 1 print as the kinds [1, 5].
        System.out.println("sdk: " + eventIds.size() + " audit events posted to the stand-in, of the kinds " + new TreeSet<>(eventIds));
        server.stop();
    }

    /** The auction answers with this ad type (X-IA-Ad-Type) and body, from a demand source of the exchange. */
    private static void serveAuction(StandInServer server, String adType, String body) {
        // Answers with status 200 and a session header built from the ad type, for example
        // "session-4" for ad type 4.
        server.serve("/auction", 200, "application/json", body.getBytes(),
                Map.of("X-IA-Ad-Type", adType, "X-IA-Session", "session-" + adType, "X-IA-AdNetwork", "example-dsp"), 0);
    }

    /** The banner view the app's container holds, or null. */
    private static BannerView bannerIn(ViewGroup container) {
        // Only direct children are checked, and the first BannerView found is returned.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof BannerView) {
                return (BannerView) container.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the container holds a banner view that shows an ad. */
    private static boolean showing(ViewGroup container) {
        BannerView banner = bannerIn(container);
        // A BannerView with no children is attached but has no ad in it yet.
        return banner != null && banner.getChildCount() > 0;
    }

    /**
     * Prints where the banner is and the class of the first view inside it, or "none" when the
     * container has no BannerView.
     */
    private static void printBanner(String when, ViewGroup container) {
        BannerView banner = bannerIn(container);
        System.out.println("sdk: banner " + when + ": " + (banner == null ? "none in " + container.getClass().getSimpleName()
                : "in " + container.getClass().getSimpleName() + ", showing " + banner.getChildAt(0).getClass().getSimpleName()));
    }

    /** The texts of the list's rows, as it draws them. */
    private static List<String> listTexts(ListView listView) {
        // getView with a null convertView builds a fresh row each time, so the texts do not depend
        // on what the ListView has laid out.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            collectTexts(listView.getAdapter().getView(i, null, listView), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Buttons are TextViews too, so visible button labels are collected along with the other
        // texts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Newlines become spaces so that each text prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The instance's row as the list shows it on the screen. */
    private static View instanceRow(ListView listView, String name) {
        // A ListView has child views only for rows it has laid out, so it is measured and laid out
        // at 1080 by 10000 pixels to give every row a view to search.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 10000);
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView instanceName = listView.getChildAt(i).findViewById(R.id.instance_name);
            if (instanceName != null && instanceName.getText().toString().equals(name)) {
                return listView.getChildAt(i);
            }
        }
        // Fails the run when no laid-out row shows that instance name.
        throw new AssertionError("no row " + name);
    }

    /** Runs the main looper until the condition holds, as the app's screens answer on it. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds so that a callback that never comes ends the run with an
        // error.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs the tasks already posted to the main looper; the sleep gives the SDK's
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static class PrintingAdListener implements InterstitialListener, RewardedListener, BannerListener {
        /**
         * A copy-on-write list lets callbacks add entries, possibly from other threads, while the
         * test thread runs contains or clear on it.
         */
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
            // The extra "banner show" entry tells a banner's show apart from other placements'
            // shows.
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
            // A second entry without the error text lets a wait match "banner error id" exactly.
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

    /**
     * Only prints each promotion callback; the run waits on isLoaded instead of these callbacks.
     */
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
