/*
 * Owns the SQLite file couple.db, which has two tables. The profile table is kept to a single row.
 * The location table gains one row per saveLocation, and its autoincrement _id orders the rows by
 * insertion. saveProfile replaces the profile row, and both getters read back with a limit of 1,
 * the location getter taking the highest _id. SQLiteOpenHelper opens the file only on the first
 * get*Database call, so callers create a helper, use it, then close it.
 */
package com.alrania.trustmateapp.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cached couple data: one profile, and the partner's locations, of which the newest is the
 * one shown.
 */
public class CoupleDataManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "couple.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PROFILE = "profile";
    private static final String TABLE_LOCATION = "location";

    public CoupleDataManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when couple.db does not exist yet. The profile column order set here fixes the
     * indexes getProfile reads, with name at 0 through birthday at 5.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PROFILE + " (name TEXT, mate_id TEXT, gender TEXT, photo TEXT,"
                + " thumbnail TEXT, birthday TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_LOCATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mate_id TEXT,"
                + " date TEXT, latitude REAL, longitude REAL, accuracy INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored profile.
     */
    public void saveProfile(CoupleProfile profile) {
        ContentValues values = new ContentValues();
        values.put("name", profile.getName());
        values.put("mate_id", profile.getMateId());
        values.put("gender", profile.getGender());
        values.put("photo", profile.getPhoto());
        values.put("thumbnail", profile.getThumbnail());
        values.put("birthday", profile.getBirthday());
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the insert share one transaction: if anything throws before
        // setTransactionSuccessful, endTransaction rolls the delete back and the old row survives.
        db.beginTransaction();
        try {
            db.delete(TABLE_PROFILE, null, null);
            db.insert(TABLE_PROFILE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveLocation(CoupleLocation location) {
        ContentValues values = new ContentValues();
        values.put("mate_id", location.getMateId());
        values.put("date", location.getDate());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("accuracy", location.getAccuracy());
        // Every call adds a row, even for an identical location, so getLastLocation returns
        // whichever was saved last.
        getWritableDatabase().insert(TABLE_LOCATION, null, values);
    }

    /**
     * The stored profile; with none stored, a profile whose fields are all null.
     */
    public CoupleProfile getProfile() {
        // No column list is given, so the columns come back in table order, which the index-based
        // getString calls rely on.
        Cursor cursor = getReadableDatabase().query(TABLE_PROFILE, null, null, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return new CoupleProfile(null, null, null, null, null, null);
            }
            return new CoupleProfile(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5));
        } finally {
            cursor.close();
        }
    }

    /**
     * The newest stored location, or null when there is none.
     */
    public CoupleLocation getLastLocation() {
        // Sorting by _id DESC with a limit of 1 picks the most recently inserted row, not the row
        // with the latest date text.
        Cursor cursor = getReadableDatabase().query(TABLE_LOCATION,
                new String[]{"mate_id", "date", "latitude", "longitude", "accuracy"},
                null, null, null, null, "_id DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // accuracy is read with getInt, matching the INTEGER column and CoupleLocation's int
            // field.
            return new CoupleLocation(cursor.getString(0), cursor.getString(1), cursor.getDouble(2),
                    cursor.getDouble(3), cursor.getInt(4));
        } finally {
            cursor.close();
        }
    }

    /**
     * Drops the profile and every location.
     */
    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PROFILE, null, null);
        db.delete(TABLE_LOCATION, null, null);
    }
}
