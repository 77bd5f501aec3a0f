package com.priterex.nativeplugins.features.notification.badge.util;

import android.content.Context;
import android.content.Intent;

/**
 * Tells whether a broadcast intent has a receiver on this device.
 */
public class IntentResolver {
    public static boolean canResolve(Context context, Intent intent) {
        // Flags 0: any receiver that matches the broadcast intent counts.
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }
}
