package com.fyber.config;

import org.json.JSONObject;

/**
 * Banner configs carry the shared timeout keys and the refresh interval, none of the fullscreen
 * settings.
 */
public class BannerConfig extends TimeoutConfig {
    public BannerConfig(JSONObject jSONObject) {
        super(jSONObject);
        if (jSONObject != null) {
            put("refresh_interval", jSONObject.opt("refresh_interval"));
        }
    }
}
