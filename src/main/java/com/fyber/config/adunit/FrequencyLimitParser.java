/*
 * Turns a JSON array of frequency limits into request filters, and each filter counts rows of the
 * past_impressions table in the given store to decide whether another impression may go ahead.
 */
package com.fyber.config.adunit;

import android.database.Cursor;

import com.fyber.sdk.mediation.adunit.impressions.PastImpressionsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads frequency limits: {"count": n, "interval": seconds} lets n impressions through in any
 * interval of that many seconds.
 */
public final class FrequencyLimitParser {
    /** Level 1 limits an ad unit by its id; level 2 limits a network by its id. */
    public static List<AdRequestFilter> parse(JSONArray limitsJson, int level) {
        List<AdRequestFilter> limits = new ArrayList<>();
        // A null array gives an empty list, and entries that are not JSON objects are skipped.
        for (int i = 0; limitsJson != null && i < limitsJson.length(); i++) {
            JSONObject limitJson = limitsJson.optJSONObject(i);
            if (limitJson != null) {
                // A missing count reads as 0, and a filter with count 0 rejects every request.
                limits.add(new FrequencyLimit(level == 1 ? "ad_unit_id" : "network_id",
                        limitJson.optInt("count"), limitJson.optLong("interval")));
            }
        }
        return limits;
    }

    static final class FrequencyLimit implements AdRequestFilter {
        final String column;
        final int count;
        final long intervalSeconds;

        FrequencyLimit(String column, int count, long intervalSeconds) {
            this.column = column;
            this.count = count;
            this.intervalSeconds = intervalSeconds;
        }

        @Override
        public boolean accept(int id, PastImpressionsStore impressionsStore) {
            // For example, an interval of 3600 at a current time of 1,000,000 seconds counts only
            // the impressions after 996,400.
            long since = System.currentTimeMillis() / 1000L - intervalSeconds;
            synchronized (impressionsStore) {
                try (Cursor cursor = impressionsStore.databaseHelper.getReadableDatabase().rawQuery(
                        "SELECT COUNT(*) FROM past_impressions WHERE " + column + " = ? AND timestamp > ?",
                        new String[]{String.valueOf(id), String.valueOf(since)})) {
                    // Accepts while fewer than count impressions fall in the window: with count 3,
                    // two past rows pass and three do not.
                    return cursor.moveToFirst() && cursor.getInt(0) < count;
                }
            }
        }
    }
}
