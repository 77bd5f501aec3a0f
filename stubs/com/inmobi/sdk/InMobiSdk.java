// Stand-in for the InMobi SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    public enum LogLevel {
        NONE,
        DEBUG
    }

    public enum Gender {
        MALE,
        FEMALE
    }

    private static volatile Location location;
    private static volatile Integer age;
    private static volatile Gender gender;

    private InMobiSdk() {
    }

    public static String getVersion() {
        return "7.2.0-standin";
    }

    public static void setLogLevel(LogLevel logLevel) {
    }

    /** Starts the SDK and answers on the main thread. */
    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        // Always reports success, ignoring the account ID and consent; the SDK can fail to start.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }

    public static void updateGDPRConsent(JSONObject consent) {
    }

    public static void setAge(int value) {
        age = value;
    }

    public static void setPostalCode(String postalCode) {
    }

    public static void setGender(Gender value) {
        gender = value;
    }

    public static void setLocation(Location value) {
        location = value;
    }

    /** Stand-in probe: the last location handed to the SDK, or null. */
    public static Location getLocation() {
        return location;
    }

    /** Stand-in probe: the age handed to the SDK, or null. */
    public static Integer getAge() {
        return age;
    }

    /** Stand-in probe: the gender handed to the SDK, or null. */
    public static Gender getGender() {
        return gender;
    }
}
