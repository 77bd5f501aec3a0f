/*
 * Loads and shows one fullscreen placement. load sets loading and fetches. The fetch result clears
 * loading; it sets ready on success, or re-queries the adapter and posts a failure otherwise. show
 * displays the ad, refreshes ready at once, and refreshes it again when the ad's close listener
 * fires.
 */
package com.fyber.ui.splash.viewmodel;

import com.fyber.adapters.status.TestSuiteAdapter;
import com.fyber.adapters.status.TestSuiteAdapter.PlacementMetadata;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;

public class FullscreenViewModel extends AdViewModel {

    public FullscreenViewModel(PlacementMetadata placement, TestSuiteAdapter manager) {
        super(placement, manager);
    }

    public void load() {
        loading = true;
        notifyObservers();
        manager.fetch(placement).addListener((fetchResult, throwable) -> onFetchResult(fetchResult, throwable), executor);
    }

    public void show() {
        manager.show(placement).closeListener.addListener(() -> onCloseRequested(), executor);
        refreshReady();
    }

    private void onCloseRequested() {
        refreshReady();
        notifyObservers();
    }

    private void onFetchResult(FetchResult fetchResult, Throwable throwable) {
        loading = false;
        if (fetchResult != null) {
            if (fetchResult.isSuccess()) {
                // A successful fetch sets ready directly without asking the adapter; the notify
                // below reports it.
                ready = true;
            } else {
                refreshReady();
                if (fetchResult.getFetchFailure() != null) {
                    reportFailure(fetchResult.getFetchFailure());
                }
            }
        } else {
            refreshReady();
            reportFailure(RequestFailure.UNKNOWN);
        }
        notifyObservers();
    }

}
