package com.fyber.fairbid.internal;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under one tag.
 */
public class Logger {
    static final String TAG = "FairBid";
    /**
     * A separate tag lets automation filter its milestones from the rest of the log.
     */
    static final String AUTOMATION_TAG = "FairBid-Automation";

    /** Whether debug lines reach the log. */
    public static boolean isEnabled() {
        // This is the per-tag level, which can be raised with setprop. debug() and the others
        // write whatever this returns.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void trace(String message, Throwable throwable) {
        Log.v(TAG, message, throwable);
    }

    public static void trace(Throwable throwable) {
        // The message is empty, so only the stack trace carries content.
        Log.v(TAG, "", throwable);
    }

    /** Logs the message formatted with its arguments, at debug level. */
    public static void format(String format, Object... args) {
        // The string is formatted with the default locale, even when debug lines are not shown.
        debug(String.format(format, args));
    }

    /** Milestones that test automation reads off the log. */
    public static void automation(String message) {
        Log.i(AUTOMATION_TAG, message);
    }
}
