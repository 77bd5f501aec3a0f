package com.fyber.fairbid.internal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import com.fyber.support.AdvertisingIdCallable;
import com.fyber.support.AdvertisingIdInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Handed to each MediationConfig by the task that fetched it.
     */
    public static final class Reporter {
    }

    /** Handed to the analytics tracker by the start. */
    public static final class Helper {
    }

    /** The time the waterfall measures its fetches by. */
    public static class Clock {
        /**
         * This is an instance method, so a subclass can supply another time.
         */
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }

    /**
     * Looks the advertising id up on a thread of its own, as the lookup may block; the future gets
     * null when the id is not to be had.
     */
    @SuppressWarnings("unchecked")
    public static Future<AdvertisingIdInfo> loadAdvertisingData(Context context) {
        // Each call starts a new lookup thread; nothing is cached here.
        FutureTask<AdvertisingIdInfo> lookup = new FutureTask<>(new AdvertisingIdCallable(context));
        Thread thread = new Thread(lookup, "AdvertisingIdLookup");
        // It is a daemon so a lookup that is still blocked does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
        return lookup;
    }

    /**
     * If first calls overlap, each starts its own lookup, and the last one to finish is kept.
     */
    private static volatile AdvertisingIdInfo advertisingData;

    /**
     * The advertising id, looked up once and then kept; null while it is not to be had. Blocks up
     * to 5 seconds on the first lookup.
     */
    public static AdvertisingIdInfo getAdvertisingData(Context context) {
        // A null result is not kept, so every later call looks the id up again and may block
        // again.
        if (advertisingData == null) {
            try {
                // This waits at most 5 s. On timeout the lookup thread keeps running and its
                // result is dropped.
                advertisingData = loadAdvertisingData(context).get(5, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                Logger.debug("Utils - no advertising id: " + e);
            }
        }
        return advertisingData;
    }

    /** The object under the key, or an empty one when there is none. */
    public static JSONObject getJSONEntryOrEmpty(JSONObject json, String key) {
        // optJSONObject gives null both for a missing key and for a value that is not an object.
        JSONObject entry = json == null ? null : json.optJSONObject(key);
        // The empty object is new on each call and is never put into json.
        return entry == null ? new JSONObject() : entry;
    }

    /** The text's digest with the algorithm, as lower-case hex; null when it has no such algorithm. */
    public static String generateDigestForString(String text, String algorithm) {
        try {
            StringBuilder hex = new StringBuilder();
            // The text is hashed as UTF-8 bytes, and a null text throws. SHA-256 gives 64 hex
            // characters, two for each of its 32 bytes.
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" keeps leading zeros and treats bytes as unsigned: 10 gives "0a" and -1
                // gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Whether the app's manifest declares the activity. */
    public static boolean activityExistsInPackage(Context context, String activityName) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            // activities is null when the manifest declares none.
            for (int i = 0; activities != null && i < activities.length; i++) {
                // The package manager reports fully qualified class names, so activityName must be
                // one too.
                if (activities[i].name.equals(activityName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("Utils - the app's package is not known: " + e);
        }
        return false;
    }

    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
    }

    /** The app's version name, or null when the package manager does not know it. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The SIM's country, else the network's, upper case; null when neither is known. */
    public static String getCountryIso(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        String country = telephonyManager.getSimCountryIso();
        // An empty SIM country counts as unknown, so the network's country is tried next.
        if (country == null || country.isEmpty()) {
            country = telephonyManager.getNetworkCountryIso();
        }
        // Locale.US keeps the result independent of the default locale: "us" gives "US".
        return country == null || country.isEmpty() ? null : country.toUpperCase(Locale.US);
    }

    public static boolean isTablet(Context context) {
        // The size classes rise from small to xlarge, so both large and xlarge count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
               >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static Locale getLocale(Context context) {
        // This is the first of the user's preferred locales. getLocales needs Android 7.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * This guesses from build strings only, so false does not prove a real device.
     */
    public boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
               || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }

    public static boolean classExists(String className) {
        try {
            // forName also initializes the class. LinkageError covers a class that is present but
            // fails to load or initialize.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Whether the class declares the static field; with a type given, also whether the field is
     * of that type.
     */
    public static boolean fieldExists(String className, String fieldName, Class<?> type) {
        try {
            // getField finds public fields only, inherited ones included, whether static or not.
            Class<?> fieldType = Class.forName(className).getField(fieldName).getType();
            // The match is exact: int.class is not Integer.class, and a subtype does not count.
            return type == null || type == fieldType;
        } catch (ReflectiveOperationException | LinkageError e) {
            return false;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel. At density 1.5, 10 dp is 15 px, and 3 dp is
        // 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Indented JSON for the log; "null" for no object. */
    public static String safeJsonPrettyPrint(JSONObject json) {
        if (json == null) {
            return "null";
        }
        try {
            // Each level is indented by two spaces. The fallback is the compact form.
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /** The object's top-level entries; an empty map for null. */
    public static Map<String, Object> createMapFromJsonObject(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values stay as JSON types: nested objects and arrays are not converted, and
                // JSONObject.NULL stays as is.
                map.put(key, json.opt(key));
            }
        }
        return map;
    }

    /** A version "major.minor.patch" with anything after it; group 1 is the major version. */
    public static final java.util.regex.Pattern SEMVER_PATTERN = java.util.regex.Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+).*");

    /**
     * The class's static field as a string, read at run time so that the build does not inline an
     * SDK's constant; the default when the class or field is missing.
     */
    public static String getValueWithoutInlining(String className, String fieldName, String defaultValue) {
        try {
            // get(null) needs a static field; an instance field makes it throw
            // NullPointerException.
            Object value = Class.forName(className).getField(fieldName).get(null);
            // A null value gives the default. Any other value goes through String.valueOf, so an
            // int 7 becomes "7".
            return value == null ? defaultValue : String.valueOf(value);
        } catch (ReflectiveOperationException | LinkageError e) {
            return defaultValue;
        }
    }

    /** Whether the app is a debuggable build; Unity Ads starts in test mode then. */
    public static boolean isDebug(Context context) {
        // FLAG_DEBUGGABLE follows android:debuggable in the manifest.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Whether the dotted version is the minimum or later, by its leading numbers ("12.6.0"). */
    public static boolean isSemVersionEqualOrGreaterThan(String version, String minimum) {
        String[] parts = version.split("\\.");
        String[] minimumParts = minimum.split("\\.");
        for (int i = 0; i < minimumParts.length; i++) {
            int part = i < parts.length ? leadingNumber(parts[i]) : 0;
            int minimumPart = leadingNumber(minimumParts[i]);
            if (part != minimumPart) {
                // The first part that differs decides, compared as numbers: "12.10.0" is later
                // than "12.9.0".
                return part > minimumPart;
            }
        }
        return true;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // A part with no leading digits counts as 0, so "beta" is 0 and "0-rc1" is 0. Digits
        // beyond int range throw NumberFormatException.
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
}
