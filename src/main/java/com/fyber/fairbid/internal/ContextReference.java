package com.fyber.fairbid.internal;

import android.app.Activity;
import android.content.Context;

/**
 * The application context the SDK was started with.
 */
public class ContextReference {
    private final Context app;

    public ContextReference(Activity activity) {
        this.app = activity.getApplicationContext();
    }

    public Context getApp() {
        return app;
    }
}
