/*
 * Builds a config that holds only tmn_timeout, copied from the JSON; a null object gives an empty
 * config.
 */
package com.fyber.config;

import org.json.JSONObject;

public class NetworkConfig extends ConfigNode {
    public static NetworkConfig parse(JSONObject jSONObject) {
        NetworkConfig networkConfig = new NetworkConfig();
        if (jSONObject != null) {
            networkConfig.values.put("tmn_timeout", jSONObject.opt("tmn_timeout"));
        }
        return networkConfig;
    }
}
