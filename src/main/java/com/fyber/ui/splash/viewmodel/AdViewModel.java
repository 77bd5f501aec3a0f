/*
 * Base view model for one placement, observed by its view holder. It tracks a loading flag and a
 * ready flag; refreshReady recomputes ready from the adapter and notifies only when the value
 * changes. Load and display failures are posted as message 9 on the shared main handler, carrying
 * the placement ID and a failure text. notifyObservers is overridden to mark the model changed
 * first, so subclasses can notify after any field update.
 */
package com.fyber.ui.splash.viewmodel;

import android.os.Message;
import android.util.Pair;

import com.fyber.adapters.status.TestSuiteAdapter;
import com.fyber.messaging.dispatch.MessageDispatcher;
import com.fyber.core.util.concurrent.ExecutorProvider;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Constants;

import java.util.Observable;
import java.util.concurrent.Executor;

public class AdViewModel extends Observable {

    public static final Executor executor = ExecutorProvider.getExecutor();
    public final TestSuiteAdapter.PlacementMetadata placement;
    public final TestSuiteAdapter manager;
    public boolean loading;
    public boolean ready;

    public AdViewModel(TestSuiteAdapter.PlacementMetadata placement, TestSuiteAdapter manager) {
        this.placement = placement;
        this.manager = manager;
        // Runs in the constructor, before any observer can be added, so here it only sets the
        // initial ready value.
        refreshReady();
    }

    public void reportFailure(FetchFailure fetchFailure) {
        Message msg = MessageDispatcher.mainHandler.obtainMessage(9);
        msg.obj = new Pair<>(placement.placementId, fetchFailure.message);
        MessageDispatcher.mainHandler.sendMessage(msg);
    }

    public void reportFailure(RequestFailure requestFailure) {
        Message msg = MessageDispatcher.mainHandler.obtainMessage(9);
        // The enum constant's name is sent as the failure text.
        msg.obj = new Pair<>(placement.placementId, requestFailure.name());
        MessageDispatcher.mainHandler.sendMessage(msg);
    }

    public void refreshReady() {
        boolean wasReady = this.ready;
        Constants.AdType adType = placement.adType;
        // Banners always count as ready
        if (adType == Constants.AdType.BANNER) {
            this.ready = true;
        } else {
            this.ready = manager.adapter.isReady(adType, placement.placementId);
        }
        if (this.ready != wasReady) {
            setChanged();
            super.notifyObservers();
        }
    }

    @Override
    public void notifyObservers() {
        // Without setChanged, Observable.notifyObservers does nothing, so every call here reaches
        // the observers.
        setChanged();
        super.notifyObservers();
    }
}
