/*
 * Keeps one banner session per placement id in a static map and drives its life. showBanner
 * creates the session on first use and shows it. hideBanner detaches the view but keeps the
 * session. destroyBanner removes the session from the map, cancels its request and tears the view
 * down once loading has ended. Each session chooses its container when it is built and posts view
 * work to the activity's UI thread. The shown flag makes attach and detach happen once per show,
 * and a load error destroys the session while it is still the registered one.
 */
package com.fyber.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerAdView;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerManager {
    /**
     * Keyed by placement id; the static entry points that touch it are synchronized, so their
     * get-then-put sequences do not interleave.
     */
    public static final ConcurrentHashMap<Integer, BannerSession> banners = new ConcurrentHashMap<>();

    /**
     * Shows the placement's banner in the activity, placed as its options say: it is requested the
     * first time, and attached again after a hide. The app's BannerListener hears of it.
     */
    public static synchronized void showBanner(Activity activity, int placementId, BannerOptions options) {
        BannerSession session = banners.get(placementId);
        if (session == null) {
            session = new BannerSession(activity, placementId, options);
            banners.put(placementId, session);
        }
        // show is posted on every call, but showNow only loads and attaches when shown was false,
        // so a second show without a hide does nothing.
        session.show(activity);
    }

    public static synchronized void hideBanner(final int bannerId) {
        BannerSession session = banners.get(bannerId);
        if (session == null) {
            return;
        }
        FrameLayout bannerView = session.adView;
        if (bannerView != null && bannerView.getContext() != null) {
            // Flipping shown to false here lets a later showBanner attach again; if the banner is
            // not shown, nothing is posted.
            if (session.shown.compareAndSet(true, false)) {
                ((Activity)session.adView.getContext()).runOnUiThread(new HideBannerTask(session));
            }
        }
    }

    public static synchronized void destroyBanner(final int bannerId) {
        final BannerSession session = banners.remove(bannerId);
        // Only the first cancel of a session returns true, so a repeated destroy schedules
        // nothing; teardown waits for loadResult, which onLoad or onError completes.
        if (session != null && session.cancelRequest()) {
            session.loadResult.addListener(new Runnable() {
                @Override
                public void run() {
                    session.destroy();
                }
            }, ExecutorPool.getInstance());
        }
    }

    public static boolean isUnityFramework() {
        return "unity3d".equals(Framework.framework);
    }

    public static class BannerSession {
        public final int bannerId;
        public final BannerOptions options;
        public final BannerContainer container;
        public final BannerAdView adView;
        public final AtomicBoolean shown = new AtomicBoolean(false);
        public SettableFuture<Void> loadResult = SettableFuture.create();
        public AtomicBoolean cancelled = new AtomicBoolean(false);

        public BannerSession(Activity activity, int bannerId, BannerOptions options) {
            this.bannerId = bannerId;
            // A null options argument is replaced by a fresh BannerOptions, whose internal options
            // then decide the container.
            this.options = options != null ? options : new BannerOptions();
            this.adView = new BannerAdView(activity, bannerId);
            adView.setBannerOptions(this.options);
            InternalBannerOptions internalOptions = this.options.internalOptions;
            // Container choice: a ViewGroup set in the options wins, then the popup container when
            // isUnityFramework is true, else the activity content.
            ViewGroup containerViewGroup = internalOptions.getContainer();
            if (containerViewGroup != null) {
                this.container = new ViewGroupBannerContainer(containerViewGroup);
            } else if (isUnityFramework()) {
                this.container = new PopupBannerContainer(adView, internalOptions);
            } else {
                this.container = new ActivityBannerContainer(adView, internalOptions);
            }
            adView.setBannerListener(new BannerListener() {
                @Override
                public void onClick(String placementId) {
                }

                @Override
                public void onRequestStart(String placementId) {
                }

                @Override
                public void onShow(String placementId, ImpressionData impressionData) {
                }

                @Override
                public void onError(String placementId, BannerError error) {
                    // loadResult is completed first so a pending destroy listener still runs when
                    // the request fails.
                    loadResult.set(null);
                    if (!cancelled.get()) {
                        // only destroy if this session is still the registered one
                        if (BannerSession.this.equals(banners.get(bannerId))) {
                            destroyBanner(bannerId);
                        }
                    }
                }

                @Override
                public void onLoad(String placementId) {
                    // The popup container builds and shows its window here; the other containers
                    // ignore the call.
                    container.onReady(adView);
                    loadResult.set(null);
                }
            });
        }

        public final boolean cancelRequest() {
            // Only one caller can switch the flag from false to true, so the mediation request is
            // cancelled at most once.
            boolean cancelled = this.cancelled.compareAndSet(false, true);
            if (cancelled && adView != null) {
                adView.cancelMediationRequest();
            }
            return cancelled;
        }

        private void showNow(Activity activity) {
            if (shown.compareAndSet(false, true)) {
                // The request starts before the view is attached; the popup container waits for
                // onLoad before it shows anything.
                adView.load(bannerId);
                Logger.debug("Banner - show - container: " + container);
                container.attach(adView, activity);
            }
        }

        public final void show(final Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannerSession.this.showNow(activity);
                }
            });
        }

        public final void destroy() {
            // The view's context is expected to be the Activity it was built with, so the teardown
            // can be posted to that UI thread.
            if (adView != null && adView.getContext() != null) {
                ((Activity)adView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BannerSession.this.destroyNow();
                    }
                });
            }
        }

        private void destroyNow() {
            // The container is detached only while shown, but the view is destroyed in every case.
            if (shown.compareAndSet(true, false)) {
                Logger.debug("Banner - destroy - hide container: " + container);
                container.detach(adView);
            }
            Logger.debug("Banner - destroy - banner view: " + adView);
            adView.destroy();
        }
    }
}
