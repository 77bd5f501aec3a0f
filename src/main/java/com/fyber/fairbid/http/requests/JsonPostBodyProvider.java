/*
 * Serializes the JSON object to UTF-8 bytes afresh on each getBody call, matching the charset
 * named in CONTENT_TYPE, which HttpClient sends with the body.
 */
package com.fyber.fairbid.http.requests;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The JSON body of a POST request.
 */
public class JsonPostBodyProvider {
    public static final String CONTENT_TYPE = "application/json; charset=utf-8";

    private final JSONObject body;

    public JsonPostBodyProvider(JSONObject body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
