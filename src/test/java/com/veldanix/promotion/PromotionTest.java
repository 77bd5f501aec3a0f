/*
 * Tests the promotion feature end to end against a local HTTP server that serves a campaign XML
 * and an image. The test points Promotion at that server through a system property, then calls
 * load or loadAndShow. It waits through waitFor until the Recorder's callbacks, or the loading
 * flag, show the outcome. It then checks what reached Android: the started PromotionActivity
 * intent, the display count kept in shared preferences, and the market link opened on click.
 * Promotion keeps static state (the current promotion and the shown flag), so tearDown and the
 * failure test reset it before another load.
 */
package com.veldanix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private StandInServer server;
    private Activity activity;
    /**
     * Written by Recorder callbacks and read by waitFor's polling, which may run on different
     * threads, so a thread-safe list is used.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = new StandInServer();
        server.serve("/image.png", "image/png", "png bytes");
        // The link ends in "app=", and the first test checks that the request's query ends with
        // this app's package name, so Promotion appends it.
        System.setProperty(Promotion.CAMPAIGN_LINK_PROPERTY, server.url("/campaign?app="));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the static promotion and the shown flag keeps one test's loaded promotion from
        // being reused by the next.
        Promotion.promotion = null;
        Promotion.resetPromotionShownFlag();
        System.clearProperty(Promotion.CAMPAIGN_LINK_PROPERTY);
    }

    @Test
    public void loadPicksFirstEligibleAppAndShowStartsPromotionActivity() {
        // App "a" has repeat 0 and "b" is installed on the device, so both are skipped and "c",
        // the first eligible app in order, is picked.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        serveCampaign(app("a", "com.example.seen", 0, null) + app("b", "com.example.installed", 3, null)
                + app("c", "com.example.picked", 3, null));

        Promotion promotion = Promotion.load(activity, new Recorder());
        waitFor(() -> heard.contains("loaded"));
        assertTrue(promotion.isLoaded());
        assertEquals("com.example.picked", promotion.getApp().getPackageName());
        assertTrue(server.requests("/campaign").get(0).query.endsWith("app=" + activity.getPackageName()));

        promotion.show();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.picked", started.getStringExtra(Promotion.EXTRA_PACKAGE_NAME));
        assertEquals(1, started.getIntExtra(Promotion.EXTRA_PROMOTION_TYPE, 0));
        // An image promotion is type 1 and hands the activity the cached image file, found through
        // Utils.getCacheFile for the image URL.
        assertEquals(Utils.getCacheFile(activity, server.url("/image.png")).getAbsolutePath(),
                started.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH));
        // Showing counts one display under a key built from the campaign prefix and the app id
        // "c".
        assertEquals(1, activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE)
                .getInt("default-c-displayCount", 0));

        // The intent that show started is enough to build the screen; clicking its first content
        // view opens the store page for the package and finishes the activity.
        PromotionActivity screen = Robolectric.buildActivity(PromotionActivity.class, started).setup().get();
        ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.picked", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void campaignWithNoEligibleAppLoadsWithoutPromotion() {
        // Loading still succeeds, but with no eligible app hasPromotion is false and show starts
        // nothing.
        serveCampaign(app("a", "com.example.seen", 0, null));

        Promotion promotion = Promotion.load(activity, new Recorder());
        waitFor(() -> heard.contains("loaded"));
        assertFalse(promotion.hasPromotion());
        promotion.show();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedDownloadsAndBadCampaignReportFailure() {
        // the image is missing: code 2
        serveCampaign(app("a", "com.example.app", 3, null).replace("/image.png", "/missing.png"));
        Promotion.load(activity, new Recorder());
        waitFor(() -> heard.contains("failed 2"));

        // the campaign itself cannot be downloaded: code 1
        Promotion.promotion = null;
        // Port 1 on the loopback address has no server here, so the campaign download fails and
        // reports code 1.
        System.setProperty(Promotion.CAMPAIGN_LINK_PROPERTY, "http://127.0.0.1:1/campaign?app=");
        Promotion.load(activity, new Recorder());
        waitFor(() -> heard.contains("failed 1"));

        // an app whose required element is empty makes the campaign unparseable: code 1
        heard.clear();
        Promotion.promotion = null;
        System.setProperty(Promotion.CAMPAIGN_LINK_PROPERTY, server.url("/campaign?app="));
        // Removing the image URL leaves an empty image element, which makes the campaign fail to
        // parse with code 1.
        serveCampaign(app("a", "com.example.app", 3, null).replace(server.url("/image.png"), ""));
        Promotion.load(activity, new Recorder());
        waitFor(() -> heard.contains("failed 1"));
    }

    @Test
    public void failingVideoFallsBackToImageAndLoadAndShowShowsIt() {
        String videoUrl = server.url("/video.mp4");
        // The shadow media player throws on this URL, so the promotion stays an image (type 1) but
        // still passes the video URL.
        ShadowMediaPlayer.addException(DataSource.toDataSource(videoUrl), new IOException("no video"));
        serveCampaign(app("a", "com.example.video", 3, videoUrl));

        Promotion.loadAndShow(activity);
        waitFor(() -> !Promotion.isLoadingInProgress());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, started.getIntExtra(Promotion.EXTRA_PROMOTION_TYPE, 0));
        assertEquals(videoUrl, started.getStringExtra(Promotion.EXTRA_VIDEO_URL));
    }

    @Test
    public void preparedVideoIsShownByLoadAndShow() {
        String videoUrl = server.url("/video.mp4");
        // A duration of 1000 ms and no preparation delay let the video prepare, giving type 2 with
        // the width taken from "640x360".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(1000, 0));
        serveCampaign(app("a", "com.example.video", 3, videoUrl));

        Promotion.loadAndShow(activity);
        waitFor(() -> !Promotion.isLoadingInProgress());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, started.getIntExtra(Promotion.EXTRA_PROMOTION_TYPE, 0));
        assertEquals(640, started.getIntExtra(Promotion.EXTRA_VIDEO_WIDTH, 0));
    }

    private void serveCampaign(String apps) {
        server.serve("/campaign", "text/xml", "<campaign>" + apps + "</campaign>");
    }

    /**
     * Builds one app element; the video and its resolution are added only when a video URL is
     * given.
     */
    private String app(String id, String packageName, int repeat, String videoUrl) {
        return "<app><id>" + id + "</id><image>" + server.url("/image.png") + "</image><package>" + packageName
                + "</package><repeat>" + repeat + "</repeat>"
                + (videoUrl == null ? "" : "<video>" + videoUrl + "</video><videoresolution>640x360</videoresolution>")
                + "</app>";
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so callbacks posted there run,
     * and sleeping 10 ms between checks.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Turns each listener callback into a fixed string in heard; a failure also carries its error
     * code.
     */
    private class Recorder implements Promotion.Listener {
        @Override
        public void onPromotionLoaded(Promotion promotion) {
            heard.add("loaded");
        }

        @Override
        public void onPromotionVideoLoaded(Promotion promotion) {
            heard.add("video loaded");
        }

        @Override
        public void onPromotionShow(Promotion promotion) {
            heard.add("show");
        }

        @Override
        public void onPromotionFailedToLoad(Promotion promotion, int errorCode) {
            heard.add("failed " + errorCode);
        }

        @Override
        public void onPromotionEnded() {
            heard.add("ended");
        }

        @Override
        public void onPromotionVideoStarted() {
            heard.add("video started");
        }

        @Override
        public void onPromotionVideoEnded() {
            heard.add("video ended");
        }
    }
}
