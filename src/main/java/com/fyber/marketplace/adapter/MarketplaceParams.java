/*
 * Implements DeviceInfo for the marketplace, with most getters handing the call straight to the
 * injected sdkInfo object. getMarketplaceEntry lets sdkInfo fill a string map and then uses
 * ParamKey to sort its values into client, device and content groups. Along the way each string is
 * converted to its declared type, and values that are empty or fail to convert are dropped.
 * setAdMarkup stores the markup that the next entry build passes to sdkInfo.
 */
package com.fyber.marketplace.adapter;

import android.text.TextUtils;

import com.fyber.inneractive.sdk.config.l;
import com.fyber.inneractive.sdk.l.e;
import com.fyber.inneractive.sdk.util.IAlog;
import com.fyber.marketplace.adapter.api.DeviceInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is marketplace specific.
 * It provides device and app info from the inneractive infrastructure.
 */
public final class MarketplaceParams implements DeviceInfo {

    private final e sdkInfo;

    /**
     * Null until setAdMarkup is called. It is passed to sdkInfo each time getMarketplaceEntry
     * fills the params map.
     */
    private String adMarkup;

    public MarketplaceParams(e sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    @Override
    public final List<Integer> getSupportedApis() { return sdkInfo.a(); }

    @Override
    public final List<String> getSupportedMimeTypes() { return sdkInfo.c(); }

    @Override
    public final List<Integer> getSupportedProtocols() { return sdkInfo.b(); }

    /**
     * Returns null instead of the id whenever l.b() is true.
     */
    @Override
    public final String getAdvertisingId() { return l.b() ? null : sdkInfo.f(); }

    @Override
    public final Boolean getLimitAdTracking() { return sdkInfo.g(); }

    @Override
    public final String getUserAgent() { return sdkInfo.e(); }

    @Override
    public final int getScreenHeight() { return sdkInfo.y(); }

    @Override
    public final int getScreenWidth() { return sdkInfo.x(); }

    @Override
    public final String getCarrier() { return sdkInfo.v(); }

    @Override
    public final String getConnectionType() { return sdkInfo.r(); }

    @Override
    public final List<String> getInputLanguages() { return sdkInfo.w(); }

    @Override
    public final String getDeviceModel() { return sdkInfo.t(); }

    @Override
    public final String getOsVersion() { return sdkInfo.q(); }

    @Override
    public final String getDeviceMake() {return sdkInfo.u();}

    @Override
    public final String getLocale() { return sdkInfo.s(); }

    /**
     * A fixed value that is not read from sdkInfo.
     */
    @Override
    public final int getVersionCode() { return 372; }

    @Override
    public final String getAppBundleId() { return sdkInfo.d(); }

    @Override
    public final JSONObject getMarketplaceEntry() {
        // A new map is made for each call, and sdkInfo fills it using the current markup.
        HashMap<String, String> clientParamsMap = new HashMap<String, String>();
        sdkInfo.a(clientParamsMap, adMarkup);

        JSONObject obj = new JSONObject();
        // buildJson always returns an object, possibly an empty one, so all three group keys are
        // always present in the entry.
        JSONObject clientParams = buildJson(clientParamsMap, ParamKey.KEY_TIME_OF_DAY);
        putIfNotNull(obj, "client_params", clientParams);

        JSONObject deviceParams = buildJson(clientParamsMap, ParamKey.KEY_AVAILABLE_DISK_SPACE, ParamKey.KEY_HEADSET,
                ParamKey.KEY_BATTERY_CONNECTED, ParamKey.KEY_BATTERY_LEVEL, ParamKey.KEY_BLUETOOTH_CONNECTED,
                ParamKey.KEY_LOW_POWER_MODE, ParamKey.KEY_DARK_MODE, ParamKey.KEY_TOTAL_DISK_SPACE);
        putIfNotNull(obj, "device_params", deviceParams);

        JSONObject contentParams = buildJson(clientParamsMap, ParamKey.KEY_LAST_BUNDLE_SHOWED, ParamKey.KEY_LAST_DOMAIN_SHOWED);
        putIfNotNull(obj, "content_params", contentParams);

        IAlog.b("getMarketplaceEntry:Json object - %s", obj.toString());
        return obj;
    }

    /**
     * Looks up each key's serverKey in the map and stores the converted value under its jsonKey.
     * For example, btry_l="57" becomes "battery_level": 57, while btry_l="abc" fails
     * Integer.valueOf and is skipped.
     */
    private static JSONObject buildJson(HashMap<String, String> clientParamsMap, ParamKey... keys) {
        JSONObject result = new JSONObject();
        for (ParamKey key : keys) {
            String value = clientParamsMap.get(key.serverKey);
            if (!TextUtils.isEmpty(value)) {
                try {
                    Object parsed = parseValue(value, key.valueType);
                    if (null != parsed) {
                        result.put(key.jsonKey, parsed);
                    }
                } catch (JSONException ignore) {
                }
            }
        }
        return result;
    }

    /**
     * Compares types through Class.toString, such as "class java.lang.Integer". A Boolean accepts
     * only "1" or "0", so "true" returns null.
     */
    private static Object parseValue(String value, Object valueType) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        String type = valueType.toString();
        if (TextUtils.equals(type, Integer.class.toString())) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (TextUtils.equals(type, String.class.toString())) {
            return value;
        } else if (TextUtils.equals(type, Boolean.class.toString())) {
            if (value.equalsIgnoreCase("1")) {
                return true;
            } else if (value.equalsIgnoreCase("0")) {
                return false;
            }
        }
        // Unknown types and any other Boolean strings end here with null, and buildJson skips
        // them.
        return null;
    }

    /**
     * Any exception from put is swallowed, leaving obj without that key.
     */
    private static void putIfNotNull(JSONObject obj, String key, JSONObject value) {
        try {
            if (null != value) {
                obj.put(key, value);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The markup takes effect the next time getMarketplaceEntry runs. sdkInfo.i() is called only
     * after it is stored.
     */
    public final void setAdMarkup(String markup) {
        adMarkup = markup;
        sdkInfo.i();
    }

    @Override
    public final String getLocation() {
        // Joins the two values with a comma and no space, so 1.5 and 2.5 give "1.5,2.5". A null
        // value would appear as the text "null".
        return sdkInfo.k() + "," + sdkInfo.l();
    }

    @Override
    public final String getAppVersion() {
        return sdkInfo.m();
    }

    @Override
    public final String getOrientation() {
        return sdkInfo.o();
    }

    @Override
    public final String getTimeZone() {
        return sdkInfo.n();
    }

    @Override
    public final String getMobileCountryCode() {
        return sdkInfo.h();
    }

    @Override
    public final String getMobileNetworkCode() {
        return sdkInfo.j();
    }

    @Override
    public final Float getHorizontalAccuracy() {
        return sdkInfo.p();
    }

    @Override
    public final Float getVerticalAccuracy() {
        return sdkInfo.z();
    }

    @Override
    public final Long getTimeAccuracy() {
        return sdkInfo.A();
    }

    @Override
    public final int getSupportedTypesBitwise() {
        return sdkInfo.B();
    }

    /**
     * Links each value's key in the sdkInfo-filled map (serverKey) to its key in the output JSON
     * (jsonKey) and to the type its string is converted to. parseValue compares valueType by its
     * toString.
     */
    public enum ParamKey {
        KEY_AVAILABLE_DISK_SPACE("available_disk", "dsk_a", Integer.class),
        KEY_HEADSET("headset", "headset", Boolean.class),
        KEY_BATTERY_CONNECTED("battery_charging", "btry_c", Boolean.class),
        KEY_BATTERY_LEVEL("battery_level", "btry_l", Integer.class),
        KEY_BLUETOOTH_CONNECTED("bluetooth_connected", "bt_con", Boolean.class),
        KEY_RAM_SIZE("ram_size", "ram_size", Integer.class),
        KEY_TOTAL_DISK_SPACE("total_disk", "dsk_t", Integer.class),
        KEY_TIME_OF_DAY("time_difference", "tod", Integer.class),
        KEY_LOW_POWER_MODE("low_power_mode", "low_power_mode", Boolean.class),
        KEY_DARK_MODE("dark_mode", "dark_mode", Boolean.class),
        KEY_LAST_DOMAIN_SHOWED("last_adomain", "ldomain", String.class),
        KEY_LAST_BUNDLE_SHOWED("last_bundle", "lbundle", String.class),
        ;

        public String jsonKey;
        public String serverKey;
        public Object valueType;

        ParamKey(String jsonKey, String serverKey, Object valueType) {
            this.jsonKey = jsonKey;
            this.serverKey = serverKey;
            this.valueType = valueType;
        }
    }
}
