package com.fyber.core.net.payload;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The JSON body of a server-side callback, such as a rewarded ad's completion.
 */
public class CallbackPayload {
    /** The UTC day the callback's hash is salted with. */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    static {
        // Without UTC the day would follow the device's zone. 23:30 at UTC-5 is already the next
        // day in UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public final JSONObject body = new JSONObject();
}
