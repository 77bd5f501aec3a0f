/*
 * Loads and keeps one banner for the test screen. load destroys any current banner, sets loading,
 * then fetches. A successful fetch leads to show, whose display result supplies the BannerWrapper,
 * while failures clear loading and post a failure message. release destroys the banner and resets
 * all flags. Each step notifies observers so the holder re-renders.
 */
package com.fyber.ui.splash.viewmodel;

import com.fyber.adapters.status.TestSuiteAdapter;
import com.fyber.adapters.status.TestSuiteAdapter.PlacementMetadata;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchResult;

public class BannerViewModel extends AdViewModel {

    public BannerWrapper banner;

    public BannerViewModel(PlacementMetadata placement, TestSuiteAdapter manager) {
        super(placement, manager);
    }

    public void load() {
        if (banner != null) {
            // The previous banner is destroyed before fetching, so the old banner is not kept
            // alongside the new one.
            banner.destroyBanner(true);
        }
        loading = true;
        notifyObservers();
        manager.fetch(placement).addListener((result, throwable) -> onFetchResult(result, throwable), executor);
    }

    public void release() {
        if (banner != null) {
            banner.destroyBanner(true);
        }

        banner = null;
        loading = false;
        ready = false;

        notifyObservers();
    }

    private void onDisplayResult(DisplayResult result, Throwable throwable) {
        if (result == null) {
            reportFailure(RequestFailure.UNKNOWN);
        } else if (result.isSuccess()) {
            // A model released while its banner was coming destroys it rather than hold it.
            if (loading) {
                banner = result.getBannerWrapper();
            } else {
                result.getBannerWrapper().destroyBanner(true);
            }
        } else {
            reportFailure(result.getFetchFailure());
        }

        // Reached on every display outcome, including a null result and a failure, so the loading
        // indicator clears after each display attempt.
        loading = false;
        notifyObservers();
    }

    private void onFetchResult(FetchResult result, Throwable throwable) {
        if (result != null) {
            if (result.isSuccess()) {
                manager.show(placement).displayEventStream.eventFuture.addListener((displayResult, displayThrowable) -> onDisplayResult(displayResult, displayThrowable), executor);
            } else {
                loading = false;
                notifyObservers();
                // A failed fetch without a failure object still clears loading but posts no
                // message.
                if (result.getFetchFailure() != null) {
                    reportFailure(result.getFetchFailure());
                }
            }
        } else if (throwable != null) {
            loading = false;
            notifyObservers();
            reportFailure(RequestFailure.UNKNOWN);
        }
    }


}
