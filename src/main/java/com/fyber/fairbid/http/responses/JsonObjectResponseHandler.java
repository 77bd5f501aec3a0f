package com.fyber.fairbid.http.responses;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes an HTTP answer whose body is a JSON object. HttpClient calls onSuccess for a 2xx or 3xx
 * answer, and onError for any other answer or a failed connection (status -1, no headers).
 */
public abstract class JsonObjectResponseHandler {
    public abstract void onSuccess(int statusCode, Map headers, Object response);

    public abstract void onError(int statusCode, Map headers, Object errorResponse, String errorMessage);

    /** Parses the body; null when there is none. */
    public JSONObject process(int statusCode, InputStream in) throws JSONException, IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Trimming makes a body of whitespace alone give null instead of a JSONException.
        String body = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        // A JSON array or any other non-object body throws JSONException.
        return body.isEmpty() ? null : new JSONObject(body);
    }
}
