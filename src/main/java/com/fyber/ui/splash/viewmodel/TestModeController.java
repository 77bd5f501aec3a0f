/*
 * Tracks and toggles test mode for one network adapter. The constructor decides once whether test
 * mode is supported and registers messageCallback for message 8. That message carries a pair of
 * adapter name and test-mode flag, which updates the public fields and notifies observers.
 * applyTestMode, when test mode is supported, flips the adapter's test mode if the adapter has
 * one, then asks the manager to load the test-mode state.
 */
package com.fyber.ui.splash.viewmodel;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.fyber.adapters.status.AdapterState;
import com.fyber.adapters.status.TestSuiteAdapter;
import com.fyber.messaging.dispatch.MessageDispatcher;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Observable;

public class TestModeController extends Observable {

    public final TestSuiteAdapter manager;
    public final boolean testModeSupported;
    public final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 8) {
                Pair<String, Boolean> pair = (Pair<String, Boolean>) msg.obj;
                adapterName = pair.first;
                testMode = pair.second;
                setChanged();
                notifyObservers();
            }
            return false;
        }
    };

    public boolean testMode;

    public String adapterName;

    public TestModeController(TestSuiteAdapter manager, AdapterState adapterState) {
        this.manager = manager;
        // Support requires a non-null adapter state that is ready and not running on an emulator;
        // the value is fixed for the controller's lifetime.
        this.testModeSupported = adapterState != null && !adapterState.isEmulator() && adapterState.isReady();
        MessageDispatcher.addCallback(8, this.messageCallback);
    }

    public void applyTestMode() {

        if (testModeSupported) {
            if (manager.adapter.hasTestMode()) {
                NetworkAdapter adapter = manager.adapter;
                Pair testModeState = manager.testModeState;
                // Toggles the current test mode; enables it when no state is known yet
                adapter.setTestMode(testModeState == null || !(Boolean) testModeState.second);
            }
            manager.loadTestMode();
        }
    }
}
