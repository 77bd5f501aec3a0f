/*
 * Sends debug messages to Android's Log.d under the caller's tag.
 */
package com.priterex.nativeplugins.util;

import android.util.Log;

/**
 * The plugin's logger.
 */
public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
