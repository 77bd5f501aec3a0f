/*
 * Pushes an app's badge count to one launcher package through a broadcast intent, first checking
 * that the intent resolves.
 */
package com.priterex.nativeplugins.features.notification.badge.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.priterex.nativeplugins.features.notification.badge.util.IntentResolver;
import com.priterex.nativeplugins.features.notification.badge.BadgeCounter;
import com.priterex.nativeplugins.features.notification.badge.BadgeException;

import java.util.Arrays;
import java.util.List;

/**
 * Broadcasts the badge count to the com.anddoes.launcher package.
 */
public class LauncherBadgeCounter implements BadgeCounter {

    @Override
    public void updateCount(Context context, ComponentName componentName, int count) throws BadgeException {

        // The extras name the app's package and its component class along with the count.
        Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
        intent.putExtra("package", componentName.getPackageName());
        intent.putExtra("count", count);
        intent.putExtra("class", componentName.getClassName());

        // If the intent does not resolve, a BadgeException naming the intent is thrown and nothing
        // is broadcast.
        if (!IntentResolver.canResolve(context, intent)) {
            throw new BadgeException("unable to resolve intent: " + intent.toString());
        }

        context.sendBroadcast(intent);

    }

    @Override
    public List<String> getLauncherPackages() {
        // Fixed one-element list naming the same package that prefixes the broadcast action above.
        return Arrays.asList("com.anddoes.launcher");
    }
}
