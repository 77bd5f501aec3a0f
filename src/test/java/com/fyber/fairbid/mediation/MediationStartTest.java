/*
 * Tests the SDK's configuration path under Robolectric. MediationManager.start fetches the config
 * from a local StandInServer and caches it. MediateEndpointRequester falls back to the
 * SharedPreferences copy and retries through a RetryTimer. MediationConfig fills in defaults, and
 * frequency limits are counted over a PastImpressionsStore. The static helpers other test classes
 * import live here too: startBackend must run before the SDK starts because it sets the endpoint
 * properties, stopBackend resets them and the static BannerManager and MediationManager state, and
 * waitFor polls while idling the main looper. tearDown cancels the last RetryTimer before the
 * server stops.
 */
package com.fyber.fairbid.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.fyber.banner.BannerManager;
import com.fyber.config.FallbackConfigs;
import com.fyber.config.PlacementConfigs;
import com.fyber.config.adunit.AdRequestFilter;
import com.fyber.config.adunit.AdUnit;
import com.fyber.config.adunit.FrequencyLimitParser;
import com.fyber.events2.EventTransport;
import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.mediation.config.EndpointRequest;
import com.fyber.mediation.config.MediateConfigFetchTask;
import com.fyber.sdk.mediation.adunit.impressions.PastImpressionsStore;
import com.fyber.support.RetryTimer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MediationStartTest {
    static final String SAMPLE_CONFIG = "stubs/standin/sample-config.json";

    private StandInServer server;
    private Activity activity;
    private ContextReference contextRef;
    /**
     * One shared scheduled executor, handed to every requester, config and timer the tests build.
     */
    private final ScheduledExecutorService executor = ExecutorPool.getInstance();
    /**
     * Set only by tests that schedule fetches; tearDown cancels it, so only the most recent timer
     * is covered.
     */
    private RetryTimer timer;

    @Before
    public void setUp() throws IOException {
        server = startBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        contextRef = new ContextReference(activity);
    }

    @After
    public void tearDown() {
        if (timer != null) {
            timer.cancel();
        }
        stopBackend(server);
    }

    @Test
    public void startLoadsCachesAndRefreshesTheConfig() throws Exception {
        server.serveFile("/config/1234", SAMPLE_CONFIG);
        MediationManager.start("1234", activity);
        MediateEndpointRequester requester = MediationManager.getInstance().getMediateEndpointRequester();
        MediationConfig config = requester.configurationCacheFuture.get(10, TimeUnit.SECONDS);

        // The expected order is not numeric (104 before 103), so this also checks that the
        // placements map keeps a fixed order.
        assertEquals(Arrays.asList(101, 102, 104, 103, 121, 122, 123, 131, 132, 133, 141, 142, 143), List.copyOf(config.getMediateResponseParser().getPlacements().keySet()));
        Placement levelEnd = config.getMediateResponseParser().getPlacements().get(101);
        assertEquals(Constants.AdType.INTERSTITIAL, levelEnd.getAdType());
        AdUnit adUnit = levelEnd.getDefaultAdUnit();
        assertEquals(1001, adUnit.id);
        assertEquals(Arrays.asList("adcolony", "unityads", "admob"), networkNames(adUnit));
        assertEquals(5, adUnit.getAuctionTimeout());
        assertEquals(30, adUnit.getTta());
        assertEquals("app0001", config.getAdapterConfigurations().get("adcolony").getValue("app_id"));
        assertEquals(Set.of("vz0001", "vz0003"), config.getAdapterConfigurations().get("adcolony")
                .getPlacementIds().getNetworksFor(Constants.AdType.INTERSTITIAL));
        // The config request's query carries the app's package name as app_bundle.
        assertTrue(server.requests("/config/1234").get(0).query.contains("app_bundle=" + activity.getPackageName()));

        // A successful fetch caches the JSON under "config.cache" and clears "config.used"; the
        // default of true makes the second check fail if the key was never written.
        assertTrue(preferences().getString("config.cache", "").contains("Level end"));
        assertFalse(preferences().getBoolean("config.used", true));
        waitFor(() -> server.requests("/active").size() == 1);
        // A network listed in the config without an adapter in the app is logged under the FairBid
        // tag and gets no registry entry, while adcolony does get one.
        waitFor(() -> ShadowLog.getLogsForTag("FairBid").stream()
                .anyMatch(log -> log.msg.contains("ogury is configured, but its adapter is not in the app")));
        assertNull(MediationManager.getInstance().getAdapterRegistry().getAdapter("ogury", true));
        waitFor(() -> MediationManager.getInstance().getAdapterRegistry().getAdapter("adcolony", true) != null);

        // The new answer holds only placement 201, fetched by an EndpointRequest on a RetryTimer
        // that starts at once.
        server.serve("/config/1234", "application/json",
                "{\"placements\": [{\"id\": 201, \"name\": \"Pause\", \"ad_type\": \"rewarded\"}]}");
        timer = new RetryTimer(new EndpointRequest(requester), new RetryTimer.BackoffPolicy(2.0, 4L, TimeUnit.SECONDS), executor);
        timer.scheduleWithDelay(0, TimeUnit.SECONDS);
        // The same config object is updated in place: 201 appears, and a size of 1 shows the old
        // placements were replaced, not merged; the cache follows.
        waitFor(() -> config.getMediateResponseParser().getPlacements().containsKey(201));
        assertEquals(1, config.getMediateResponseParser().getPlacements().size());
        waitFor(() -> preferences().getString("config.cache", "").contains("Pause"));
    }

    @Test
    public void backendErrorUsesTheCachedCopyOnceAndRetriesUntilItAnswers() throws Exception {
        // Seeds the SharedPreferences cache with the sample config while every fetch answers 500.
        MediateEndpointRequester.saveConfigToCache(activity, new JSONObject(new String(Files.readAllBytes(Paths.get(SAMPLE_CONFIG)))));
        server.serve("/config/1234", 500, "application/json", "{\"error\": \"unavailable\"}".getBytes());

        MediateEndpointRequester first = startFetch();
        // The first requester completes from the cached copy, 13 placements, and marks it used,
        // while its timer keeps retrying the failing backend.
        assertEquals(13, first.configurationCacheFuture.get(10, TimeUnit.SECONDS).getMediateResponseParser().getPlacements().size());
        assertTrue(preferences().getBoolean("config.used", false));
        waitFor(() -> server.requests("/config/1234").size() >= 2);
        // startFetch overwrites the timer field, so this timer is cancelled here; tearDown would
        // only cancel the second one.
        timer.cancel();

        // the next start finds the copy used: no config until the backend answers
        int before = server.requests("/config/1234").size();
        MediateEndpointRequester second = startFetch();
        // With the copy marked used, two more failed fetches leave the second requester's future
        // incomplete instead of falling back again.
        waitFor(() -> server.requests("/config/1234").size() >= before + 2);
        assertFalse(second.configurationCacheFuture.delegate.isDone());
        // A later retry from the schedule gets the sample config, completes the future and resets
        // "config.used" to false.
        server.serveFile("/config/1234", SAMPLE_CONFIG);
        assertEquals(13, second.configurationCacheFuture.get(10, TimeUnit.SECONDS).getMediateResponseParser().getPlacements().size());
        assertFalse(preferences().getBoolean("config.used", true));
    }

    @Test
    public void missingKeysTakeTheCodesDefaultsAndTheAdTypeConfig() throws Exception {
        // Built in code with missing and malformed parts: a string among the placements, a number
        // inside a waterfall, ad_type "video", an ad unit with no id or name, and tta and
        // tmn_timeout only in the interstitial and banner sections.
        JSONObject json = new JSONObject()
                .put("interstitial", new JSONObject().put("tmn_timeout", 7))
                .put("banner", new JSONObject().put("tta", 25))
                .put("placements", new JSONArray()
                        .put("not a placement")
                        .put(new JSONObject().put("id", 5).put("ad_type", "interstitial").put("ad_units", new JSONArray()
                                .put(new JSONObject().put("waterfall", new JSONArray()
                                        .put(new JSONObject().put("network", "adcolony"))
                                        .put(7)
                                        .put(new JSONObject().put("network", "admob").put("programmatic", true).put("tmn_timeout", 3))
                                        .put(new JSONObject().put("network", "unityads"))))))
                        .put(new JSONObject().put("id", 6).put("ad_type", "video"))
                        .put(new JSONObject().put("id", 7).put("ad_type", "banner").put("ad_units", new JSONArray()
                                .put(new JSONObject().put("id", 70)))));
        MediationConfig config = new MediationConfig(contextRef, json, executor, new AdapterPool(contextRef, executor),
                new PastImpressionsStore(activity), new Utils.Reporter());

        // Only placements 5 and 7 survive; the string entry and placement 6 are dropped.
        assertEquals(Arrays.asList(5, 7), List.copyOf(config.getMediateResponseParser().getPlacements().keySet()));
        AdUnit adUnit = config.getMediateResponseParser().getPlacements().get(5).getDefaultAdUnit();
        // With no values in the ad unit or its ad type section, name, id and exchangeUrl become
        // "", 0 and "", tta 60 and the auction timeout 10.
        assertEquals("", adUnit.name);
        assertEquals(0, adUnit.id);
        assertEquals("", adUnit.exchangeUrl);
        assertEquals(60, adUnit.getTta());
        assertEquals(10, adUnit.getAuctionTimeout());
        // The entry 7 in the waterfall is skipped and the other networks keep their order.
        assertEquals(Arrays.asList("adcolony", "admob", "unityads"), networkNames(adUnit));
        NetworkModel adcolony = adUnit.networkModels.get(0);
        NetworkModel admob = adUnit.networkModels.get(1);
        NetworkModel unityads = adUnit.networkModels.get(2);
        // Ranks are 1, 0, 2: the programmatic admob entry takes rank 0 and the others follow in
        // waterfall order.
        assertEquals(Arrays.asList(1, 0, 2), Arrays.asList(adcolony.rank, admob.rank, unityads.rank));
        assertEquals(NetworkModel.AdSourceType.PROGRAMMATIC_MEDIATION, admob.adSourceType);
        assertEquals(0.0, adcolony.pricingValue, 0);
        // adcolony has no tmn_timeout of its own and takes 7 from the interstitial section;
        // admob's own 3 wins over it.
        assertEquals(7, (int) adcolony.config.lookup("tmn_timeout", 0));
        assertEquals(3, (int) admob.config.lookup("tmn_timeout", 0));
        // Placement 7's ad unit takes tta 25 from the banner section.
        assertEquals(25, config.getMediateResponseParser().getPlacements().get(7).getDefaultAdUnit().getTta());
        // Without those keys the active-user URL is "" and there are no adapter configurations.
        assertEquals("", config.getReportActiveUserUrl());
        assertTrue(config.getAdapterConfigurations().isEmpty());
        // placement configs without the ad types' sections leave the fallbacks without a parent
        assertNull(new FallbackConfigs(new PlacementConfigs()).adTypeConfigs.forType(Constants.AdType.BANNER).parent);
    }

    @Test
    public void frequencyLimitCountsImpressionsWithinItsInterval() throws Exception {
        PastImpressionsStore store = new PastImpressionsStore(activity);
        AdRequestFilter adUnitLimit = FrequencyLimitParser.parse(new JSONArray("[{\"count\": 2, \"interval\": 600}]"), 1).get(0);
        AdRequestFilter networkLimit = FrequencyLimitParser.parse(new JSONArray("[{\"count\": 1, \"interval\": 600}]"), 2).get(0);
        // Seconds since the epoch, the unit of the inserted timestamps.
        long now = System.currentTimeMillis() / 1000L;
        // Trace with the 600-second interval: ad unit 1001 has one impression inside it (network
        // 11, 60 s ago) and one outside (network 12, an hour ago). The ad unit's limit of 2
        // accepts, network 11 at 1 of 1 is refused, and network 12 has none in the window and is
        // accepted. After the impression at now, 1001 has 2 of 2 and is refused.
        insertImpression(store, 1001, 11, now - 60);
        insertImpression(store, 1001, 12, now - 3600);

        assertTrue(adUnitLimit.accept(1001, store));
        assertFalse(networkLimit.accept(11, store));
        assertTrue(networkLimit.accept(12, store));
        insertImpression(store, 1001, 12, now);
        assertFalse(adUnitLimit.accept(1001, store));
    }

    /**
     * Builds a requester outside MediationManager, with its own AdapterPool and store, and fetches
     * through a MediateConfigFetchTask on a RetryTimer with a 200 ms schedule, started at once and
     * kept in the field for tearDown.
     */
    private MediateEndpointRequester startFetch() {
        MediateEndpointRequester requester = new MediateEndpointRequester("1234", contextRef, executor,
                new AdapterPool(contextRef, executor), new PastImpressionsStore(activity));
        timer = new RetryTimer(new MediateConfigFetchTask(requester, new Utils.Reporter()),
                new RetryTimer.RetrySchedule(new long[]{200}, TimeUnit.MILLISECONDS), executor);
        timer.scheduleWithDelay(0, TimeUnit.SECONDS);
        return requester;
    }

    private SharedPreferences preferences() {
        // The preferences file the SDK writes its config cache to, opened by the same name.
        return activity.getSharedPreferences("com.fyber.fairbid.sdk", Context.MODE_PRIVATE);
    }

    private static List<String> networkNames(AdUnit adUnit) {
        return adUnit.networkModels.stream().map(model -> model.name).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Writes a past_impressions row straight into the store's database, always for placement 101,
     * with the timestamp in whatever unit the caller gives.
     */
    private static void insertImpression(PastImpressionsStore store, int adUnitId, int networkId, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("placement_id", 101);
        values.put("ad_unit_id", adUnitId);
        values.put("network_id", networkId);
        values.put("timestamp", timestamp);
        store.databaseHelper.getWritableDatabase().insert("past_impressions", null, values);
    }

    /**
     * The backend stand-in, answering audit events, with the SDK's settings pointed at it, on a
     * device with Play services.
     */
    public static StandInServer startBackend() throws IOException {
        StandInServer server = new StandInServer();
        // Answers the event endpoint with "{}" so events the SDK posts get a reply.
        server.serve("/events", "application/json", "{}");
        // Only the /config/ base is set; the tests serve /config/1234 for app id "1234", so the
        // app id is appended to it.
        System.setProperty(MediateEndpointRequester.ENDPOINT_PROPERTY, server.url("/config/"));
        System.setProperty(EventTransport.ENDPOINT_PROPERTY, server.url("/events"));
        installPlayServices();
        return server;
    }

    /** Undoes startBackend; the next test starts the SDK and its banners afresh. */
    public static void stopBackend(StandInServer server) {
        // Both are static and would outlive the test unless cleared here.
        BannerManager.banners.clear();
        MediationManager.instance = null;
        System.clearProperty(MediateEndpointRequester.ENDPOINT_PROPERTY);
        System.clearProperty(EventTransport.ENDPOINT_PROPERTY);
        server.stop();
    }

    /** Writes a config to a temporary file, for StandInServer.serveFile. */
    public static String writeConfig(String config) throws IOException {
        File file = File.createTempFile("config", ".json");
        // The file is removed when the JVM exits; the returned path is what serveFile reads.
        file.deleteOnExit();
        Files.write(file.toPath(), config.getBytes());
        return file.getPath();
    }

    /** The device has Play services, whose stand-in gives the advertising id. */
    private static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        // Registered in Robolectric's package manager, so the SDK finds this package installed.
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /**
     * Checks the condition first, so one already true returns at once; otherwise it idles the main
     * looper and sleeps 20 ms each round, failing with "timed out" once 20 seconds have passed.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // ads' screens answer on the main thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
