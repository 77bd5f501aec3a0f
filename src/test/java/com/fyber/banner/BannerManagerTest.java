/*
 * Exercises BannerManager's show, click, refresh, hide and destroy paths for placement 103 under
 * Robolectric, with the SDK taking its config and auction answers from a local StandInServer.
 * setUp starts MediationManager with app id "1234" and routes banner callbacks through a
 * HeardListener into heard. It then blocks until the config and the adcolony adapter are ready.
 * Tests poll heard, the server's recorded requests and BannerManager.banners through waitFor.
 * tearDown clears Framework.framework and calls stopBackend, which empties the banners map and
 * drops the MediationManager instance.
 */
package com.fyber.banner;

import static com.fyber.fairbid.mediation.MediationStartTest.startBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.stopBackend;
import static com.fyber.fairbid.mediation.MediationStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdView;
import com.fyber.adapters.MarketplaceAdapter;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.mediation.HeardListener;
import com.fyber.fairbid.mediation.MediationManager;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    private StandInServer server;
    private Activity activity;
    /**
     * A copy-on-write list, so containsAll and Collections.frequency inside waitFor can iterate it
     * while listener callbacks append to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        server.serveFile("/config/1234", "stubs/standin/sample-config.json");
        // Every auction answers 200 with JSON whose impression and click URLs point back at this
        // server, so the tests can count the /imp and /click hits.
        server.serve("/auction", 200, "application/json",
                ("{\"impression\": \"" + server.url("/imp") + "\", \"click\": \"" + server.url("/click") + "\"}").getBytes(),
                Map.of("X-IA-Ad-Type", "14", "X-IA-Session", "s"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationManager.start("1234", activity);
        MediationManager manager = MediationManager.getInstance();
        manager.setBannerListener(new HeardListener(heard));
        // Blocks up to 10 seconds for the parsed config; get throws TimeoutException if it never
        // comes, so no test begins without placements.
        manager.mediateEndpointRequester.configurationCacheFuture.get(10, TimeUnit.SECONDS);
        // Beyond the config, waits until the adcolony adapter is in the pool, because the banner
        // assertions expect AdColony to serve.
        waitFor(() -> manager.adapterPool.getAdapter("adcolony", true) != null);
    }

    @After
    public void tearDown() {
        // One test sets "unity3d" here, so it is cleared to keep the next test off the popup
        // container.
        Framework.framework = null;
        stopBackend(server);
    }

    @Test
    public void bannerInTheActivityLoadsShowsRefreshesHidesAndIsDestroyed() throws Exception {
        // With null options the adView is attached to the activity's content view.
        BannerManager.showBanner(activity, 103, null);
        // The ad fills asynchronously, so the wait covers the start, load and show callbacks,
        // exactly one impression hit and a child in the adView.
        waitFor(() -> heard.containsAll(List.of("start 103", "load 103", "show 103 AdColony BANNER"))
                && server.requests("/imp").size() == 1 && BannerManager.banners.get(103).adView.getChildCount() > 0);
        BannerManager.BannerSession session = BannerManager.banners.get(103);
        assertSame(activity.findViewById(android.R.id.content), session.adView.getParent());
        View firstBanner = ((FrameLayout) session.adView).getChildAt(0);
        assertTrue(firstBanner instanceof AdColonyAdView);
        ((AdColonyAdView) firstBanner).click();
        waitFor(() -> heard.contains("click 103") && server.requests("/click").size() == 1);

        // the config's refresh interval brings the next banner, with no second load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Idling the looper runs the refresh: a second show and a different first child prove the
        // view was replaced, while load stays at 1.
        waitFor(() -> Collections.frequency(heard, "show 103 AdColony BANNER") == 2
                && ((FrameLayout) session.adView).getChildAt(0) != firstBanner);
        assertEquals(1, Collections.frequency(heard, "load 103"));

        // After hideBanner the adView has no parent, and showing again puts that same adView, held
        // in session, back in the content view.
        BannerManager.hideBanner(103);
        assertNull(session.adView.getParent());
        BannerManager.showBanner(activity, 103, null);
        assertSame(activity.findViewById(android.R.id.content), session.adView.getParent());
        // Destruction ends asynchronously: the adView is detached and flagged destroyed, and
        // placement 103 leaves banners.
        BannerManager.destroyBanner(103);
        waitFor(() -> session.adView.getParent() == null && session.adView.destroyed.get());
        assertFalse(BannerManager.banners.containsKey(103));
    }

    @Test
    public void optionsPickTheContainerAndUnityAPopup() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(300, 300));
        // placeInContainer makes the given FrameLayout the adView's parent; destroying the banner
        // empties it again.
        BannerManager.showBanner(activity, 103, new BannerOptions().placeInContainer(container));
        waitFor(() -> heard.contains("load 103"));
        assertSame(container, BannerManager.banners.get(103).adView.getParent());
        BannerManager.destroyBanner(103);
        waitFor(() -> container.getChildCount() == 0);

        // With "unity3d" and no options the container is a PopupBannerContainer, shown later on
        // the main looper; the count of 2 includes the earlier load.
        Framework.framework = "unity3d";
        BannerManager.showBanner(activity, 103, null);
        waitFor(() -> Collections.frequency(heard, "load 103") == 2);
        BannerManager.BannerSession session = BannerManager.banners.get(103);
        assertTrue(session.container instanceof PopupBannerContainer);
        PopupBannerContainer popup = (PopupBannerContainer) session.container;
        waitFor(() -> popup.popupWindow != null && popup.popupWindow.isShowing());
        assertNotSame(activity.findViewById(android.R.id.content), session.adView.getParent());
    }

    @Test
    public void aMarketplaceBannerShowsInTheActivityAndInAViewGroup() throws Exception {
        // The new auction answer carries markup and a price; its X-IA-AdNetwork value "bar-dsp"
        // comes back as the demand source.
        server.serve("/auction", 200, "application/json",
                "{\"ad\": {\"markup\": \"<i>strip</i>\"}, \"auction\": {\"pricing_value\": 0.75}}".getBytes(),
                Map.of("X-IA-Ad-Type", "4", "X-IA-Session", "s-103", "X-IA-AdNetwork", "bar-dsp"), 0);
        BannerManager.showBanner(activity, 103, null);
        waitFor(() -> heard.containsAll(List.of("load 103", "show 103 bar-dsp BANNER"))
                && BannerManager.banners.get(103).adView.getChildCount() > 0);
        // The filled child is a MarketplaceAdapter.MarketplaceBannerView, not a network SDK view.
        assertTrue(((FrameLayout) BannerManager.banners.get(103).adView).getChildAt(0) instanceof MarketplaceAdapter.MarketplaceBannerView);
        BannerManager.destroyBanner(103);

        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(300, 300));
        BannerManager.showBanner(activity, 103, new BannerOptions().placeInContainer(container));
        waitFor(() -> Collections.frequency(heard, "show 103 bar-dsp BANNER") == 2
                && BannerManager.banners.get(103).adView.getChildCount() > 0);
        assertSame(container, BannerManager.banners.get(103).adView.getParent());
    }

    @Test
    public void noFillIsAnErrorAndADestroyBeforeTheLoadEndsTheSession() throws Exception {
        // Neither network fills, so the request ends in the error callback and the session is
        // removed.
        AdColony.setNextLoadNoFill(true);
        MobileAds.setNextLoadNoFill(true);
        BannerManager.showBanner(activity, 103, null);
        waitFor(() -> heard.contains("error 103"));
        waitFor(() -> !BannerManager.banners.containsKey(103));

        BannerManager.showBanner(activity, 103, null);
        // The session is read straight after showBanner returns; destroying it before the load
        // ends still flags its adView and drops the entry.
        BannerManager.BannerSession session = BannerManager.banners.get(103);
        BannerManager.destroyBanner(103);
        waitFor(() -> session.adView.destroyed.get());
        assertFalse(BannerManager.banners.containsKey(103));
    }
}
