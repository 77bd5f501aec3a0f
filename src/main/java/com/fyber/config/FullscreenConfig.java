/*
 * Adds the display timeout and fill cooldown keys to the shared timeout keys; a null object adds
 * none.
 */
package com.fyber.config;

import org.json.JSONObject;

public class FullscreenConfig extends TimeoutConfig {
    public FullscreenConfig(JSONObject jSONObject) {
        super(jSONObject);
        if (jSONObject != null) {
            put("display_timeout", jSONObject.opt("display_timeout"));
            put("fill_cooldown_time", jSONObject.opt("fill_cooldown_time"));
        }
    }
}
