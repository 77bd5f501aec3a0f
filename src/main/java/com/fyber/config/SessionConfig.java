/*
 * Session limits read from JSON; keys missing there are stored as null, which lookup treats as
 * absent, and KEY is one shared marker instance.
 */
package com.fyber.config;

import org.json.JSONObject;

public final class SessionConfig extends ConfigNode {
    public static final SessionKey KEY = new SessionKey();

    public SessionConfig(JSONObject jSONObject) {
        if (jSONObject != null) {
            put("max_num_sessions", jSONObject.opt("max_num_sessions"));
            put("background_timeout", jSONObject.opt("background_timeout"));
        }
    }

    public static final class SessionKey {
    }
}
