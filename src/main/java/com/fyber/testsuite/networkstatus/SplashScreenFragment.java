/*
 * Shows a splash screen that reveals its progress group and close button after a minimum delay,
 * and shows a longer progress message after an extended delay. Both delays are timed by posting
 * messages 3 and 7 to the shared main handler in onResume. messageCallback, registered for those
 * codes, routes each message to onSplashMessage. onPause unregisters the callback and drops any
 * pending messages, so each resume restarts both timers from zero. The close button finishes the
 * hosting activity.
 */
package com.fyber.testsuite.networkstatus;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyber.messaging.dispatch.MessageDispatcher;
import com.fyber.fairbid.sdk.R;

public class SplashScreenFragment extends Fragment {
    /**
     * Shows the progress group and close button once the minimum duration has passed,
     * and the extended fetching message once the extended duration has passed.
     */
    private boolean onSplashMessage(Message msg) {
        // Message 3 arrives after the minimum duration and 7 after the extended one; any other
        // code is ignored. Both cases write into getView(), so they only act while the callbacks
        // registered in onResume are active.
        switch (msg.what) {
            case 3: {
                getView().findViewById(R.id.progress_group).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.close).setVisibility(View.VISIBLE);
                break;
            }
            case 7:
                ((TextView)getView()
                        .findViewById(
                                R.id.progress_message)).setText(R.string.fb_ts_configuration_fetching_extended);
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fb_fragment_splash_screen, container, false);

        ((TextView) view.findViewById(R.id.sdk_version)).setText(getString(R.string.fb_ts_sdk_version,
                "3.10.1"));

        view.findViewById(R.id.close).setOnClickListener(v -> {
            onCloseClicked(v);
        });

        return view;
    }

    private void onCloseClicked(View v) {
        getActivity().finish();
    }

    @Override
    public void onPause() {
        MessageDispatcher.removeCallback(3, messageCallback);
        MessageDispatcher.removeCallback(7, messageCallback);
        // Removing the queued messages as well as the callbacks stops a timer that has not fired
        // yet from firing while the fragment is paused; the next resume posts both again.
        MessageDispatcher.mainHandler.removeMessages(7);
        MessageDispatcher.mainHandler.removeMessages(3);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        MessageDispatcher.addCallback(3, messageCallback);
        MessageDispatcher.addCallback(7, messageCallback);

        MessageDispatcher.mainHandler.sendEmptyMessageDelayed(3,
                getResources().getInteger(R.integer.fb_splash_screen_min_duration));
        MessageDispatcher.mainHandler.sendEmptyMessageDelayed(7,
                getResources().getInteger(R.integer.fb_splash_screen_extended_duration));
    }

    public final Handler.Callback messageCallback = msg -> {
        return onSplashMessage(msg);
    };
}
