/*
 * Holds a shared UTC timestamp format and a request JSON object pre-filled with the raw user id.
 * If adding the id throws a JSONException, the exception is ignored and the object stays empty.
 */
package com.fyber.auction;

import com.fyber.fairbid.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuctionRequestHeader {

    public static final SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public JSONObject requestBody = new JSONObject();

    public AuctionRequestHeader() {
        try {
            requestBody.put("user_id", UserInfo.getRawUserId());
        } catch (JSONException ignore) {
        }
    }
}
