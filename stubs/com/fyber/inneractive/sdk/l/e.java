// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.inneractive.sdk.l;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Device and app info, read from the Context and the platform on every call. */
public class e {

    private final Context context;

    public e(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** Supported API frameworks: MRAID 1 and 2. */
    public List<Integer> a() {
        return Arrays.asList(3, 5);
    }

    /** Supported video protocols: VAST 2, 3 and their wrappers. */
    public List<Integer> b() {
        return Arrays.asList(2, 3, 5, 6);
    }

    public List<String> c() {
        return Arrays.asList("video/mp4", "video/3gpp", "video/webm");
    }

    public String d() {
        return context.getPackageName();
    }

    public String e() {
        return System.getProperty("http.agent");
    }

    /** The advertising id: the stand-in reads none, so the caller's own is used. */
    public String f() {
        return null;
    }

    public Boolean g() {
        return null;
    }

    public String h() {
        String operator = networkOperator();
        return operator == null ? null : operator.substring(0, 3);
    }

    public void i() {
    }

    public String j() {
        String operator = networkOperator();
        return operator == null ? null : operator.substring(3);
    }

    public String k() {
        Location location = lastLocation();
        return location == null ? null : String.valueOf(location.getLatitude());
    }

    public String l() {
        Location location = lastLocation();
        return location == null ? null : String.valueOf(location.getLongitude());
    }

    public String m() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    public String n() {
        return TimeZone.getDefault().getID();
    }

    public String o() {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    public Float p() {
        Location location = lastLocation();
        return location != null && location.hasAccuracy() ? location.getAccuracy() : null;
    }

    public String q() {
        return Build.VERSION.RELEASE;
    }

    public String r() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "unknown";
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
                if (caps != null) {
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return "wifi";
                    }
                    return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "unknown";
                }
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                }
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return "mobile";
                }
            }
        } catch (SecurityException ex) {
            // No ACCESS_NETWORK_STATE.
        }
        return "unknown";
    }

    public String s() {
        return Locale.getDefault().toLanguageTag();
    }

    public String t() {
        return Build.MODEL;
    }

    public String u() {
        return Build.MANUFACTURER;
    }

    public String v() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return TextUtils.isEmpty(name) ? null : name;
    }

    public List<String> w() {
        List<String> languages = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            for (int i = 0; i < locales.size(); i++) {
                addLanguage(languages, locales.get(i));
            }
        } else {
            addLanguage(languages, context.getResources().getConfiguration().locale);
        }
        return languages;
    }

    public int x() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int y() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public Float z() {
        Location location = lastLocation();
        if (location != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()) {
            return location.getVerticalAccuracyMeters();
        }
        return null;
    }

    public Long A() {
        Location location = lastLocation();
        if (location == null) {
            return null;
        }
        if (location.getElapsedRealtimeNanos() > 0) {
            return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1_000_000L;
        }
        return location.getTime() > 0 ? System.currentTimeMillis() - location.getTime() : null;
    }

    /** Supported ad types: interstitial 1, rewarded 2, banner 4. */
    public int B() {
        return 1 | 2 | 4;
    }

    /**
     * Fills map with the server keys MarketplaceParams reads; a key whose value is not known is left
     * out. The markup is not used here.
     */
    public void a(HashMap<String, String> map, String adMarkup) {
        map.put("tod", String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000));

        File dir = context.getFilesDir();
        if (dir != null && dir.getTotalSpace() > 0) {
            map.put("dsk_a", String.valueOf(dir.getUsableSpace() / (1024 * 1024)));
            map.put("dsk_t", String.valueOf(dir.getTotalSpace() / (1024 * 1024)));
        }

        Intent battery = null;
        try {
            battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (RuntimeException ex) {
            // No sticky battery intent to read.
        }
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                map.put("btry_l", String.valueOf(level * 100 / scale));
            }
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (status != -1) {
                boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;
                map.put("btry_c", charging ? "1" : "0");
            }
        }

        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (night == Configuration.UI_MODE_NIGHT_YES || night == Configuration.UI_MODE_NIGHT_NO) {
            map.put("dark_mode", night == Configuration.UI_MODE_NIGHT_YES ? "1" : "0");
        }

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean headset = false;
            boolean bluetooth = false;
            for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                switch (device.getType()) {
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    case AudioDeviceInfo.TYPE_USB_HEADSET:
                        headset = true;
                        break;
                    case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                        headset = true;
                        bluetooth = true;
                        break;
                    default:
                        break;
                }
            }
            map.put("headset", headset ? "1" : "0");
            // Only a connected Bluetooth audio output is seen here.
            map.put("bt_con", bluetooth ? "1" : "0");
        }

        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            map.put("low_power_mode", power.isPowerSaveMode() ? "1" : "0");
        }
    }

    /** The network operator (MCC followed by MNC), or null when it is not known. */
    private String networkOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator != null && operator.length() >= 5 ? operator : null;
    }

    /** The newest last known location of the enabled providers, when a location permission is granted. */
    private Location lastLocation() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException ex) {
            return null;
        }
        return best;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static void addLanguage(List<String> languages, Locale locale) {
        if (locale != null && !locale.getLanguage().isEmpty() && !languages.contains(locale.getLanguage())) {
            languages.add(locale.getLanguage());
        }
    }
}
