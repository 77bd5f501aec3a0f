/*
 * Fetches a cross-promotion campaign, picks one app to advertise, preloads its video or image, and
 * launches PromotionActivity to show it. Loading runs in stages. loadCampaign feeds
 * onCampaignLoaded, which starts a VideoLoader or a PhotoLoader, and a failed or timed-out video
 * falls back to the image. Each stage reports through the static Listener. show() acts only after
 * a stage sets loaded. The static load and loadAndShow entry points share the static promotion
 * field as an in-progress marker, and loadAndShow also checks promotionShown.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Promotion implements VideoLoader.Listener {
    /**
     * Intent extra keys that show() puts on the launch intent; EXTRA_VIDEO_URL through
     * EXTRA_PLAY_IMAGE_PATH are added only when the chosen app has a video.
     */
    public static final String EXTRA_PROMOTION_TYPE = "com.veldanix.EXTRA_PROMOTION_TYPE";
    public static final String EXTRA_TMP_IMAGE_PATH = "com.veldanix.EXTRA_TMP_IMAGE_PATH";
    public static final String EXTRA_IMAGE_URL = "com.veldanix.EXTRA_IMAGE_URL";
    public static final String EXTRA_PACKAGE_NAME = "com.veldanix.EXTRA_PACKAGE_NAME";
    public static final String EXTRA_VIDEO_URL = "com.veldanix.EXTRA_VIDEO_URL";
    public static final String EXTRA_VIDEO_WIDTH = "com.veldanix.EXTRA_VIDEO_WIDTH";
    public static final String EXTRA_VIDEO_HEIGHT = "com.veldanix.EXTRA_VIDEO_HEIGHT";
    public static final String EXTRA_HEADER_IMAGE_PATH = "com.veldanix.EXTRA_HEADER_IMAGE_PATH";
    public static final String EXTRA_LOGO_IMAGE_PATH = "com.veldanix.EXTRA_LOGO_IMAGE_PATH";
    public static final String EXTRA_PLAY_IMAGE_PATH = "com.veldanix.EXTRA_PLAY_IMAGE_PATH";

    /**
     * campaignLink() appends the host package name straight after this base, so it ends just
     * before the app parameter's value.
     */
    private static final String CAMPAIGN_LINK = "https://www.promo-server.example/crosspromo/interstitiel_android.php?app=";
    /** Names a campaign server in place of CAMPAIGN_LINK, e.g. one on this machine. */
    public static final String CAMPAIGN_LINK_PROPERTY = "promotion.campaign.link";
    private static final String TAG = "CROSSPROMO";
    /**
     * Milliseconds VideoLoader waits for MediaPlayer preparation before reporting a timeout, which
     * makes this class fall back to the image.
     */
    private static final long DEFAULT_VIDEO_PREPARE_TIME_OUT = 5000;

    Activity activity;
    /**
     * Static, so one listener serves every instance: each constructor call clears it, and
     * setListener on any instance replaces it for all of them.
     */
    public static Listener listener;
    /**
     * Set once a video is prepared or an image is stored; show() does nothing until then.
     */
    boolean loaded;
    String tmpImagePath;
    Campaign.App app;
    Campaign campaign;
    CampaignLoader campaignLoader;
    VideoLoader videoLoader;
    PhotoLoader photoLoader;

    /**
     * 1 for an image promotion, 2 for a prepared video, sent as EXTRA_PROMOTION_TYPE; it stays 0
     * until something loads.
     */
    private int promotionType;
    long videoTimeout = DEFAULT_VIDEO_PREPARE_TIME_OUT;

    public Promotion(final Activity activity) {
        this(activity, DEFAULT_VIDEO_PREPARE_TIME_OUT);
    }

    public Promotion(final Activity activity, long timeout) {
        this.activity = activity;
        // Clears the shared static listener, so setListener must come after construction, as load
        // and loadAndShow do.
        listener = null;
        loaded = false;
        app = null;
        campaignLoader = null;
        photoLoader = null;
        tmpImagePath = null;
        this.videoTimeout = timeout;
    }

    public void setListener(Listener listener) {
        Promotion.listener = listener;
    }

    /**
     * Both callbacks shut down the loader's executor and drop the loader, so a later call builds a
     * fresh one.
     */
    public void loadCampaign(final String url) {
        campaignLoader = new CampaignLoader(this.activity, url, new CampaignLoader.Listener() {
            @Override
            public void onCampaignLoaded(Campaign campaign) {
                Log.d(TAG, "Campaign Loaded");
                Promotion.this.onCampaignLoaded(campaign);
                campaignLoader.executorService.shutdown();
                campaignLoader = null;
            }
            @Override
            public void onCampaignFailedToLoad(int error) {
                Log.d(TAG, "Campaign Failed to Load");
                // Error code 1 marks a campaign failure; like the other campaign-stage callbacks
                // it is posted to the UI thread.
                if (listener != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPromotionFailedToLoad(Promotion.this, 1);
                        }
                    });
                campaignLoader.executorService.shutdown();
                campaignLoader = null;
            }
        });

        campaignLoader.load();
    }

    final void onCampaignLoaded(Campaign campaign) {
        this.campaign = campaign;
        // Pick the first app that is still under its display limit and not installed yet
        for (int i=0; i<campaign.getApps().size(); i++) {
            Campaign.App app = campaign.getApps().get(i);
            // Example: with apps at 3 of 3 displays and 0 of 5 displays, the first fails the limit
            // test, so the second is chosen if it is not installed.
            if (app.getDisplayCount() < app.getDisplayLimit() && !Utils.isAppInstalled(activity, app.getPackageName())) {
                this.app = app;
                break;
            }
        }
        // With no eligible app, listeners still get onPromotionLoaded while loaded stays false, so
        // they must check hasPromotion() to learn nothing will show.
        if (this.app != null) {
            if (this.app.hasVideo())
                loadVideoPromotion();
            else
                loadImagePromotion();
        }
        else if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPromotionLoaded(Promotion.this);
                }
            });
    }
    private void loadVideoPromotion() {
        // VideoLoader.start() builds a CountDownTimer and a MediaPlayer, which deliver callbacks
        // through the creating thread's looper, so the loader is made on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoLoader = new VideoLoader(videoTimeout, app.getVideoUrl());
                videoLoader.setListener(Promotion.this);
                videoLoader.start();
            }
        });
    }

    private void loadImagePromotion() {
        // These callbacks reach the listener directly on whatever thread PhotoLoader calls them
        // from, not posted like the campaign stage; error code 2 marks an image failure.
        photoLoader = new PhotoLoader(this.activity, 1, new PhotoLoader.Listener() {
            @Override
            public void onPhotoLoaded(final String imageUrl, final String tmpImagePath) {
                Promotion.this.onPhotoLoaded(imageUrl, tmpImagePath);
                photoLoader.shutdown();
                photoLoader = null;
            }
            @Override
            public void onPhotoFailedToLoad(String imageUrl, int error) {
                if (listener != null)
                    listener.onPromotionFailedToLoad(Promotion.this, 2);
                photoLoader.shutdown();
                photoLoader = null;
            }
        });
        // Also the fallback path: onVideoError and onVideoTimedOut call this method, so a video
        // app can end up shown as an image.
        photoLoader.load(app.getImageUrl());
    }

    final void onPhotoLoaded(final String imageUrl, final String tmpImagePath) {
        loaded = true;
        this.tmpImagePath = tmpImagePath;
        // photo promotion
        promotionType = 1;
        if (listener != null)
            listener.onPromotionLoaded(Promotion.this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True as soon as a campaign app is chosen, even before its media loads; isLoaded() tells
     * whether show() will act.
     */
    public boolean hasPromotion() {
        return app != null;
    }

    public Campaign.App getApp() {
        return app;
    }

    public void show() {
        if (loaded && app != null) {
            // The display count is raised before launch and feeds the display-limit test in
            // onCampaignLoaded.
            campaign.increaseDisplayCount(activity, app);
            Intent intent = new Intent(activity.getApplicationContext(), PromotionActivity.class);
            intent.putExtra(EXTRA_TMP_IMAGE_PATH, tmpImagePath);
            intent.putExtra(EXTRA_IMAGE_URL, app.getImageUrl());
            intent.putExtra(EXTRA_PACKAGE_NAME, app.getPackageName());
            intent.putExtra(EXTRA_PROMOTION_TYPE, promotionType);
            // Keyed on hasVideo rather than promotionType, so after a video fallback the intent
            // carries the image path, the video extras and EXTRA_PROMOTION_TYPE 1.
            if (app.hasVideo()) {
                intent.putExtra(EXTRA_VIDEO_URL, app.getVideoUrl());
                intent.putExtra(EXTRA_VIDEO_WIDTH, app.getVideoWidth());
                intent.putExtra(EXTRA_VIDEO_HEIGHT, app.getVideoHeight());
                intent.putExtra(EXTRA_HEADER_IMAGE_PATH, app.getHeaderImageUrl());
                intent.putExtra(EXTRA_LOGO_IMAGE_PATH, app.getLogoImageUrl());
                intent.putExtra(EXTRA_PLAY_IMAGE_PATH, app.getPlayImageUrl());
            }
            if (listener != null)
                listener.onPromotionShow(this);
            activity.startActivity(intent);
            // Fade-in for the entering activity and no exit animation for the current one.
            activity.overridePendingTransition(R.anim.fade_in, 0);
        }
    }

    @Override
    public void onVideoPrepared(VideoLoader videoLoader) {
        Log.d(TAG, "Video Prepared");
        loaded = true;
        // video promotion
        promotionType = 2;
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPromotionVideoLoaded(Promotion.this);
                }
            });
    }

    @Override
    public void onVideoError(VideoLoader videoLoader, int error) {
        Log.d(TAG, "On video error");
        loadImagePromotion();
    }

    @Override
    public void onVideoTimedOut(VideoLoader videoLoader) {
        Log.d(TAG, "On video timeout");
        loadImagePromotion();
    }

    /**
     * Set by the first loadAndShow call and not cleared by success or failure; only
     * resetPromotionShownFlag lets loadAndShow run again.
     */
    private static boolean promotionShown = false;

    /**
     * True while a load from load or loadAndShow is marked in progress; only loadAndShow's
     * listener clears the marker.
     */
    public static boolean isLoadingInProgress() {
        return promotion != null;
    }

    /**
     * Three cases: already run once, so only a log entry; another load is marked in progress, so a
     * toast; otherwise it starts a load whose listener shows the result itself.
     */
    private static void loadAndShow(Activity activity, long timeout, String url) {
        if (promotionShown)
            Log.e(TAG, "Promotion has been shown (or failed) already");
        else if (promotion != null)
            Utils.showToast(activity, "Another promo is on progress. Please wait...");
        else {
            promotionShown = true;
            promotion = new Promotion(activity, timeout);
            promotion.setListener(new Listener() {
                @Override
                public void onPromotionLoaded(final Promotion promotion) {
                    // Image results can arrive off the UI thread, so show() is posted there, and
                    // the marker is cleared afterwards so another load can start.
                    if (promotion.hasPromotion())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                promotion.show();
                                Promotion.promotion = null;
                            }
                        });
                    else
                        Promotion.promotion = null;
                }

                @Override
                public void onPromotionShow(Promotion promotion) {

                }

                @Override
                public void onPromotionFailedToLoad(Promotion promotion, int errorCode) {
                    Log.e(TAG, "loadAndShow - onPromotionFailedToLoad");
                    Promotion.promotion = null;
                }

                @Override
                public void onPromotionEnded() {

                }

                @Override
                public void onPromotionVideoLoaded(Promotion promotion) {
                    // The video path shows as soon as the player is prepared, through the same
                    // logic as the image path.
                    onPromotionLoaded(promotion);
                }

                @Override
                public void onPromotionVideoStarted() {

                }

                @Override
                public void onPromotionVideoEnded() {

                }
            });
            promotion.loadCampaign(url);
        }
    }

    /**
     * In-progress marker shared by load and loadAndShow; a second load is refused while it is set.
     */
    static Promotion promotion;

    private static String campaignLink() {
        // Example: with the property set to a base ending in app= and the package
        // com.example.game, the request goes to that base followed by com.example.game.
        return System.getProperty(CAMPAIGN_LINK_PROPERTY, CAMPAIGN_LINK);
    }

    public static void loadAndShow(final Activity activity) {
        loadAndShow(activity, DEFAULT_VIDEO_PREPARE_TIME_OUT, campaignLink() + Utils.getPackageName(activity));
    }

    public static void loadAndShow(final Activity activity, long timeout) {
        loadAndShow(activity, timeout, campaignLink() + Utils.getPackageName(activity));
    }

    /**
     * Returns null with a toast when another load is marked in progress; unlike loadAndShow it
     * ignores promotionShown and leaves showing to the caller's listener.
     */
    public static Promotion load(final Activity activity, Listener listener) {
        if (promotion != null) {
            Utils.showToast(activity, "Another promo is on progress. Please wait...");
            return null;
        }
        else {
            Log.d(TAG, "Loading campaign");
            String packageName = Utils.getPackageName(activity);

            String linkUrl = campaignLink() + packageName;

            promotion = new Promotion(activity, DEFAULT_VIDEO_PREPARE_TIME_OUT);
            promotion.setListener(listener);
            promotion.loadCampaign(linkUrl);
            return promotion;
        }
    }

    public static void resetPromotionShownFlag() {
        promotionShown = false;
    }

    public static final boolean DEBUG_LOG = false;

    /**
     * Callbacks from a Promotion; onPromotionFailedToLoad gets 1 for the campaign and 2 for the
     * image, and this class never calls onPromotionEnded or the video start and end callbacks.
     */
    public interface Listener {
        void onPromotionLoaded(Promotion promotion);

        void onPromotionVideoLoaded(Promotion promotion);

        void onPromotionShow(Promotion promotion);

        void onPromotionFailedToLoad(Promotion promotion, int errorCode);

        void onPromotionEnded();

        void onPromotionVideoStarted();

        void onPromotionVideoEnded();
    }
}
