/*
 * Collects app, device, locale, user and advertising attributes into a new map on each call to
 * getAttributes. Most values come from static helpers and platform build fields. Some keys are
 * added only when their value exists, and the advertising lookup blocks the calling thread for up
 * to five seconds.
 */
package com.fyber.sdk.mediation.events;

import android.content.Context;
import android.os.Build;

import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.user.UserInfo;
import com.fyber.renderer.core.util.RendererInfo;
import com.fyber.support.AdvertisingIdInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DeviceAttributesProvider implements AttributeSource {

    public final Context context;

    public DeviceAttributesProvider(Context context) {
        // Keeps the application context of whatever context is passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public Map<String, ?> getAttributes() {

        Map<String, Object> attributes = new HashMap<>();

        // The Amazon device id is added only on Amazon devices.
        if (Utils.isAmazon()) {
            attributes.put("amazon_device_id", Utils.getDeviceId(context));
        }

        attributes.put("auto_requesting_enabled", com.fyber.SdkSettings.current.isAutoRequestingEnabled());
        attributes.put("app_id", com.fyber.SdkSettings.current.appId);
        attributes.put("app_name", Utils.getAppName(context));
        attributes.put("app_version", Utils.getAppVersion(this.context));
        attributes.put("bundle_id", Utils.getPackageName(this.context));
        attributes.put("country_code", Utils.getCountryIso(context));
        attributes.put("device_model", Build.MODEL);
        attributes.put("device_type", Utils.isTablet(this.context) ? "tablet" : "phone");
        attributes.put("gow_sdk_integrated", false);
        Locale currentLocale = Utils.getLocale(context);
        // With no locale the language_code key is left out; otherwise the language is lower-cased
        // with Locale.US, so the default locale cannot change the result.
        if (currentLocale != null) {
            String language = currentLocale.getLanguage();
            attributes.put("language_code", language.toLowerCase(Locale.US));
        }
        attributes.put("os_name", "android");
        attributes.put("os_version", Build.VERSION.RELEASE);

        attributes.put("renderer_version", RendererInfo.getVersion());
        attributes.put("sdk_version", "3.10.1");


        attributes.put("emulator", new Utils().isEmulator());

        String userId = UserInfo.getRawUserId();
        // user_id is added only when a raw user id is set.
        if (userId != null) {
            attributes.put("user_id", userId);
        }

        // Advertising info is skipped when loading fails or times out
        try {
            // Waits at most five seconds for the advertising data, and a null result adds neither
            // key. Tracking enabled is sent as the negation of limit ad tracking.
            AdvertisingIdInfo data = Utils.loadAdvertisingData(this.context).get(5, TimeUnit.SECONDS);

            if (data != null) {
                attributes.put("AAID", data.advertisingId);
                attributes.put("advertising_tracking_enabled", !data.limitAdTracking);
            }

        } catch (ExecutionException | TimeoutException ignored) {
        } catch (InterruptedException e) {
            // On interrupt the thread's interrupt flag is restored, and the map is returned
            // without the advertising keys.
            Thread.currentThread().interrupt();
        }


        return attributes;
    }


}
