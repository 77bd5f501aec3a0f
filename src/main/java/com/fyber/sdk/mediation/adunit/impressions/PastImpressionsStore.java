/*
 * Owns the SQLite database of past impressions; the helper creates the table on first open, and
 * callers reach the database through databaseHelper.
 */
package com.fyber.sdk.mediation.adunit.impressions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The impressions shown so far, one row each, which frequency limits count.
 */
public class PastImpressionsStore {
    public final SQLiteOpenHelper databaseHelper;

    public PastImpressionsStore(Context context) {
        // Version 1 with an empty onUpgrade: raising the version runs it, and as written it leaves
        // the existing table as it is.
        databaseHelper = new SQLiteOpenHelper(context, "past_impressions.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                // Each row holds placement, ad unit and network ids and a timestamp, with no key
                // or index.
                database.execSQL("CREATE TABLE past_impressions (placement_id INTEGER, ad_unit_id INTEGER,"
                        + " network_id INTEGER, timestamp INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
    }
}
