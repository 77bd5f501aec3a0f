package com.fyber.config;

import org.json.JSONObject;

public class JsonUtils extends ConfigNode {
    /**
     * Copies only tmn_timeout. A null object yields a node with no values.
     */
    public static JsonUtils parse(JSONObject jSONObject) {
        JsonUtils jsonUtils = new JsonUtils();
        if (jSONObject != null) {
            Object opt = jSONObject.opt("tmn_timeout");
            jsonUtils.values.put("tmn_timeout", opt);
        }
        return jsonUtils;
    }
}
