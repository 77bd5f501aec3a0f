package com.fyber.config;

import org.json.JSONObject;

/**
 * Banner configs carry only the shared timeout keys, none of the fullscreen settings.
 */
public class BannerConfig extends TimeoutConfig {
    public BannerConfig(JSONObject jSONObject) {
        super(jSONObject);
    }
}
