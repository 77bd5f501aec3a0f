/*
 * Requests a banner placement through MediationManager, shows each successful result inside this
 * view and, when the request carries a refresh interval, schedules the next request on the main
 * handler. Display results are handled on the main thread. Only the newest request in
 * mediationRequest reschedules, and results of cancelled requests or after destroy are dropped.
 */
package com.fyber.fairbid.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * A banner placement's view: it requests the placement and shows the winner's banner inside
 * itself, then, with a refresh interval, the next one. Its listener hears the first load or error.
 */
public class BannerAdView extends BannerView {
    private final int placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks can find and drop a refresh that is still pending.
     */
    private final Runnable refresh = () -> request(true);
    private BannerOptions bannerOptions = new BannerOptions();
    private BannerListener bannerListener;
    private MediationRequest mediationRequest;
    private boolean loaded;

    public BannerAdView(Activity activity, int placementId) {
        super(activity);
        this.placementId = placementId;
    }

    public void setBannerOptions(BannerOptions bannerOptions) {
        this.bannerOptions = bannerOptions;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /** Requests the placement; the view keeps its banner, so a later load asks for nothing. */
    public void load(int placementId) {
        // Once a request exists this does nothing, and the argument is never used: requests always
        // use the placement id given to the constructor.
        if (mediationRequest == null) {
            request(false);
        }
    }

    private void request(boolean isRefresh) {
        MediationRequest request = new MediationRequest(placementId, bannerOptions.internalOptions, isRefresh);
        // Stored before the manager is asked, so a result of this request counts as the current
        // one in onDisplayResult.
        mediationRequest = request;
        request.addDisplayListener((display, error) -> display.displayEventStream.addListener(
                result -> onDisplayResult(request, (DisplayResult) result), mainHandler::post), mainHandler::post);
        MediationManager.getInstance().request(request);
    }

    private void onDisplayResult(MediationRequest request, DisplayResult result) {
        if (request.isCancelled() || destroyed.get()) {
            return;
        }
        if (result.isSuccess() && result.getBannerWrapper() != null) {
            showBanner(result.getBannerWrapper());
            if (!loaded) {
                loaded = true;
                bannerListener.onLoad(Integer.toString(placementId));
            }
        } else if (!result.isSuccess() && !loaded) {
            bannerListener.onError(Integer.toString(placementId),
                    createBannerError(result.getErrorMessage(), result.getFetchFailure()));
            return;
        }
        Integer refreshInterval = request.getBannerRefreshInterval();
        // Removing first keeps at most one refresh pending; for example, an interval of 30 posts
        // the next request 30000 ms later.
        if (refreshInterval != null && refreshInterval > 0 && request == mediationRequest) {
            mainHandler.removeCallbacks(refresh);
            mainHandler.postDelayed(refresh, refreshInterval * 1000L);
        }
    }

    /** Stops the request; a banner not loaded yet ends in an error, so its session can end. */
    public void cancelMediationRequest() {
        mainHandler.removeCallbacks(refresh);
        MediationRequest request = mediationRequest;
        if (request != null && !request.isCancelled()) {
            request.cancel();
            if (!loaded) {
                bannerListener.onError(Integer.toString(placementId),
                        createBannerError("The banner request was cancelled", RequestFailure.UNKNOWN));
            }
        }
    }

    public void destroy() {
        destroyed.set(true);
        mainHandler.removeCallbacks(refresh);
        removeAllViews();
        if (bannerWrapper != null) {
            bannerWrapper.destroyBanner(true);
            bannerWrapper = null;
        }
    }
}
