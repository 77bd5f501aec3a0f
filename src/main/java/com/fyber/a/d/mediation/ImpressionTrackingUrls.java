/*
 * Immutable holder of impression, click and completion tracking URLs, built directly or from JSON,
 * with a shared EMPTY instance.
 */
package com.fyber.a.d.mediation;

import org.json.JSONObject;

public class ImpressionTrackingUrls
{
    public static final ImpressionTrackingUrls EMPTY;
    public final String clickUrl;
    public final String completionUrl;
    public final String impressionUrl;
    
    static {
        EMPTY = new ImpressionTrackingUrls("", "", "");
    }
    
    public ImpressionTrackingUrls(final String impressionUrl, final String clickUrl, final String completionUrl) {
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.completionUrl = completionUrl;
    }
    
    /**
     * optString returns a default instead of throwing when a key is absent, so partial JSON still
     * builds an instance; a null jsonObject throws.
     */
    public static ImpressionTrackingUrls fromJson(final JSONObject jsonObject) {
        return new ImpressionTrackingUrls(jsonObject.optString("impression"), jsonObject.optString("click"), jsonObject.optString("completion"));
    }
}
