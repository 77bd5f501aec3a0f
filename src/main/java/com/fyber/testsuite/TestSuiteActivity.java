package com.fyber.testsuite;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.fyber.adapters.status.AdapterStatusRepository;
import com.fyber.fairbid.sdk.R;
import com.fyber.messaging.dispatch.MessageDispatcher;
import com.fyber.testsuite.networkstatus.NetworksListFragment;
import com.fyber.testsuite.networkstatus.SplashScreenFragment;

/**
 * The test suite's screen, which the app opens with an Intent once the SDK has started: the
 * splash, then, once the config has configured an adapter (message 6), the networks list.
 */
public class TestSuiteActivity extends Activity {
    private boolean networksListShown;
    private final Handler.Callback configuredCallback = message -> {
        showNetworksList();
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_activity_test_suite);
        // The splash shows first; showNetworksList later replaces it.
        getFragmentManager().beginTransaction().add(R.id.fragment_frame, new SplashScreenFragment()).commit();
        AdapterStatusRepository repository = AdapterStatusRepository.getInstance();
        repository.checkAdapterRequirements();
        // Register before checking hasConfiguredAdapters so a message 6 arriving between the two
        // is not missed; the flag in showNetworksList stops a second show.
        MessageDispatcher.addCallback(6, configuredCallback);
        if (repository.hasConfiguredAdapters) {
            showNetworksList();
        }
    }

    @Override
    protected void onDestroy() {
        // Remove the callback so the dispatcher stops calling into this activity once it is gone.
        MessageDispatcher.removeCallback(6, configuredCallback);
        super.onDestroy();
    }

    /** Message 6 comes again on each start of the list; the list replaces the splash once. */
    private void showNetworksList() {
        // No fragment is committed for an activity that is closing.
        if (!networksListShown && !isFinishing()) {
            networksListShown = true;
            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, new NetworksListFragment()).commit();
        }
    }
}
