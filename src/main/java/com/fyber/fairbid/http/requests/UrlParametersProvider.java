/*
 * Collects the parameters into a new map on each call. The package name, OS release and device
 * model are always put. The version name is added when the package manager finds the package, and
 * the framework only when a plugin has set one.
 */
package com.fyber.fairbid.http.requests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fyber.fairbid.internal.Framework;

import java.util.HashMap;
import java.util.Map;

/**
 * The app and device parameters that go with each request to the mediation backend.
 */
public class UrlParametersProvider {
    public static Map<String, String> extraParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("app_bundle", context.getPackageName());
        try {
            // When the package is not found, only this entry is dropped and the other parameters
            // still go out.
            params.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // no version to send
        }
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        if (Framework.framework != null) {
            params.put("framework", Framework.framework);
        }
        return params;
    }
}
