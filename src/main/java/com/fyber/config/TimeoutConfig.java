/*
 * Base for configs that share three timeout keys; a key missing from the JSON is stored as null,
 * so lookups inherit it from the parent.
 */
package com.fyber.config;

import org.json.JSONObject;

public abstract class TimeoutConfig extends ConfigNode {
    public TimeoutConfig(JSONObject jSONObject) {
        if (jSONObject != null) {
            put("tta", jSONObject.opt("tta"));
            put("auction_timeout", jSONObject.opt("auction_timeout"));
            put("tmn_timeout", jSONObject.opt("tmn_timeout"));
        }
    }
}
