/*
 * Keeps two SQLite tables keyed by adId. records holds each gated ad's show count and last date
 * along with its unitCode, adType and timeBased flag; ads holds the fields of saved ads plus when
 * they were saved. Inserts replace any row with the same adId. updateDate and updateCount change
 * only an existing row. Both update methods also rewrite unitCode, adType and timeBased, so
 * callers pass the current values each time.
 */
package com.dallero.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.ad.AdData;
import com.dallero.sdk.ad.AdRecord;

/**
 * Local store of the frequency records of gated ads and of the ads that hasAvailableAd kept.
 */
public class AdStore extends SQLiteOpenHelper {
    private static final String DATABASE = "dallero_ads.db";
    private static final String RECORDS = "records";
    private static final String ADS = "ads";
    /**
     * Every lookup and update matches one row by its primary key, bound as a selection argument.
     */
    private static final String BY_AD_ID = "adId = ?";

    public AdStore(Context context) {
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In both tables adId is the primary key, so a second insert for the same id conflicts,
        // and CONFLICT_REPLACE swaps in the whole new row.
        db.execSQL("CREATE TABLE " + RECORDS + " (adId TEXT PRIMARY KEY, unitCode TEXT,"
                + " adType TEXT, timeBased INTEGER, showCount INTEGER, date TEXT)");
        db.execSQL("CREATE TABLE " + ADS + " (adId TEXT PRIMARY KEY, type INTEGER,"
                + " orientation INTEGER, videoUrl TEXT, pageUrl TEXT, adInfo TEXT, savedAt TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the record with its count and its stored date and time, or null when there is none
     */
    public AdRecord findRecord(String adId) {
        try (Cursor cursor = getReadableDatabase().query(RECORDS,
                new String[]{"showCount", "date"}, BY_AD_ID, new String[]{adId}, null, null, null)) {
            // No row for the id returns null rather than a record with a zero count;
            // try-with-resources closes the cursor on both paths.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Only the count and the stored date string are read. unitCode, adType, interval and
            // timeBased stay unset on the returned record, and its date still holds date and time
            // joined.
            return new AdRecord(adId, cursor.getInt(0), cursor.getString(1));
        }
    }

    /**
     * Stores the record's date and time joined by three spaces, as AdRequester.processAd splits it.
     */
    public void insertRecord(AdRecord adRecord) {
        ContentValues values = recordValues(adRecord.getUnitCode(), adRecord.getAdType(),
                adRecord.isTimeBased());
        values.put("adId", adRecord.getAdId());
        values.put("showCount", adRecord.getShowCount());
        // Example: a date D and a time T are stored as "D   T", with three spaces between them.
        values.put("date", adRecord.getDate() + "   " + adRecord.getTime());
        getWritableDatabase().insertWithOnConflict(RECORDS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateDate(String dateTime, String unitCode, String adType, String adId,
                           boolean timeBased) {
        ContentValues values = recordValues(unitCode, adType, timeBased);
        values.put("date", dateTime);
        // With no row for adId nothing is written, because no insert follows the update.
        getWritableDatabase().update(RECORDS, values, BY_AD_ID, new String[]{adId});
    }

    public void updateCount(int showCount, String unitCode, String adType, String adId,
                            boolean timeBased) {
        ContentValues values = recordValues(unitCode, adType, timeBased);
        values.put("showCount", showCount);
        getWritableDatabase().update(RECORDS, values, BY_AD_ID, new String[]{adId});
    }

    private static ContentValues recordValues(String unitCode, String adType, boolean timeBased) {
        ContentValues values = new ContentValues();
        values.put("unitCode", unitCode);
        values.put("adType", adType);
        // SQLite stores the boolean in the INTEGER column as 1 or 0.
        values.put("timeBased", timeBased);
        return values;
    }

    public void saveAd(AdData adData, String dateTime, String adId) {
        ContentValues values = new ContentValues();
        values.put("adId", adId);
        values.put("type", adData.getType());
        values.put("orientation", adData.getOrientation());
        values.put("videoUrl", adData.getVideoUrl());
        values.put("pageUrl", adData.getPageUrl());
        values.put("adInfo", adData.getAdInfo());
        // savedAt is written here, but findAd does not read it back.
        values.put("savedAt", dateTime);
        getWritableDatabase().insertWithOnConflict(ADS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the ad that saveAd stored, or null when there is none
     */
    public AdData findAd(String adId) {
        try (Cursor cursor = getReadableDatabase().query(ADS,
                new String[]{"type", "orientation", "videoUrl", "pageUrl", "adInfo"}, BY_AD_ID,
                new String[]{adId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column indexes follow the projection order: type, orientation, videoUrl, pageUrl,
            // adInfo. The rebuilt AdData has no response code or date.
            return new AdData(adId, cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4));
        }
    }
}
