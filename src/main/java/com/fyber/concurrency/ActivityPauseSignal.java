/*
 * Turns activity lifecycle callbacks into a delayed pause/resume signal. A pause is not reported
 * at once: onActivityPaused posts a message to a main-looper Handler, and only when it fires after
 * delayMillis does handlePauseMessage flip the inherited paused flag and notify listeners. A
 * resume before then removes the pending message, so a quick switch between activities never
 * counts as a pause. The compare-and-set calls on paused make sure listeners hear each transition
 * once.
 */
package com.fyber.concurrency;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.internal.Logger;

import java.util.Locale;

public class ActivityPauseSignal extends PauseSignal implements Application.ActivityLifecycleCallbacks {

    private final static int MSG_PAUSE = 123;

    public Handler handler;
    public final int delayMillis;

    public ActivityPauseSignal(String tag, int delayMillis) {
        super(tag);
        this.delayMillis = delayMillis;
        // The Handler is bound to the main looper, so the pause message and the listener calls it
        // triggers always run on the main thread.
        handler = new Handler(Looper.getMainLooper(), this::handlePauseMessage);
    }

    private boolean handlePauseMessage(Message message) {
        boolean handled = false;
        if (message.what == MSG_PAUSE) {
            handled = true;
            if (paused.compareAndSet(false, true)) {
                Logger.info(String.format(Locale.ENGLISH,
                        "PauseSignal \"%s\" is pausing...", name));
                stateChangedAtMillis = pausedAtMillis = System.currentTimeMillis();
                for (Listener listener : listeners) {
                    listener.onPause(this);
                }
            }
        }
        // Returning false for any other message lets the Handler fall through to its own
        // handleMessage.
        return handled;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // noop, will wait until resume
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cleared before the flag check, so a pending pause is dropped even when the signal is not
        // yet paused.
        handler.removeMessages(MSG_PAUSE);
        if (paused.compareAndSet(true, false)) {
            stateChangedAtMillis = System.currentTimeMillis();
            Logger.info(String.format(Locale.ENGLISH,
                    "PauseSignal \"%s\" is resuming after %dms", name, this.getPauseDuration()));
            for (Listener listener : listeners) {
                listener.onResume(this);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Does not re-arm a pending message, so the first pause sets the deadline: with a 5000 ms
        // delay, pauses at t=0 and t=1000 with no resume still fire at t=5000.
        if (!handler.hasMessages(MSG_PAUSE) && paused.get() == false) {
            handler.sendEmptyMessageDelayed(MSG_PAUSE, delayMillis);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
