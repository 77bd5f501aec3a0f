package com.fyber.fairbid.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The application context the SDK was started with, and the activity it was started from.
 */
public class ContextReference {
    private final Context app;
    private final WeakReference<Activity> foregroundActivity;

    public ContextReference(Activity activity) {
        this.app = activity.getApplicationContext();
        this.foregroundActivity = new WeakReference<>(activity);
    }

    public Context getApp() {
        return app;
    }

    /** The activity the SDK was started from, while it is alive; else null. */
    public Activity getForegroundActivity() {
        return foregroundActivity.get();
    }
}
