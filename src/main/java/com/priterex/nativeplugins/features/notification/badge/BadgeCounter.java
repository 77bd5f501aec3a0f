package com.priterex.nativeplugins.features.notification.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Contains interface implementation of update badge count in Launchers.
 */

public interface BadgeCounter {

    /**
     * @throws BadgeException if the badge count can not be updated
     */
    void updateCount(Context context, ComponentName componentName, int count) throws BadgeException;

    /**
     * @return launcher package names handled by this counter
     */
    List<String> getLauncherPackages();
}
