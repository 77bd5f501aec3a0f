package com.fyber.fairbid.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application context the SDK was started with, and the activity in the foreground: the one
 * the SDK was started from, then each activity the app resumes.
 */
public class ContextReference implements Application.ActivityLifecycleCallbacks {
    /**
     * Only the application context is kept strongly, never an activity.
     */
    private final Context app;
    /**
     * The reference is weak so a finished activity can still be collected. It is volatile so
     * readers on other threads see the latest activity.
     */
    private volatile WeakReference<Activity> foregroundActivity;
    /**
     * Copy-on-write lets listeners be added while onActivityResumed is iterating them.
     */
    public final List<ActivityChangeListener> activityChangeListeners = new CopyOnWriteArrayList<>();

    /** Told of each activity the app resumes. */
    public interface ActivityChangeListener {
        void onActivityChanged(ContextReference contextReference, Activity activity);
    }

    /**
     * The activity must not be null.
     */
    public ContextReference(Activity activity) {
        this.app = activity.getApplicationContext();
        this.foregroundActivity = new WeakReference<>(activity);
    }

    public Context getApp() {
        return app;
    }

    /** The activity in the foreground, while it is alive; else null. */
    public Activity getForegroundActivity() {
        return foregroundActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The activity is replaced before the listeners run, so getForegroundActivity already
        // returns the new one inside them.
        foregroundActivity = new WeakReference<>(activity);
        for (ActivityChangeListener listener : activityChangeListeners) {
            listener.onActivityChanged(this, activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Pausing does not clear the foreground activity. It stays until another activity resumes or
     * it is collected.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
