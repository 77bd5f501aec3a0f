/*
 * Holds a log message naming the device's API level, formatted once when the class initializes.
 */
package com.fyber.support;

import android.os.Build;

import java.util.Locale;

public final class UnsupportedSdkMessage {

    public static final String unsupportedSdkMessage = String.format(Locale.ENGLISH,
            "SDK version %d is not supported, disabling FairBid Ads.", Build.VERSION.SDK_INT);
}
