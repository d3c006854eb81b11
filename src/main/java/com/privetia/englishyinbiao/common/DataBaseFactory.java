/*
 * Opens downloaded.db at version 1, which has one table logging each completed download's path,
 * size and insertion time in milliseconds. Callers get a writable database from initDownloaded and
 * are responsible for closing it.
 */
package com.privetia.englishyinbiao.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseFactory extends SQLiteOpenHelper {

    private DataBaseFactory(Context context) {
        super(context, "downloaded.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet.
        db.execSQL("CREATE TABLE downloaded (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, size INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static SQLiteDatabase initDownloaded(Context context) {
        return new DataBaseFactory(context).getWritableDatabase();
    }

    public static void insertDownloaded(SQLiteDatabase db, String path, long size) {
        // The values are bound as arguments, so quotes in the path need no escaping; the time is
        // System.currentTimeMillis().
        db.execSQL("INSERT INTO downloaded (path, size, time) VALUES (?, ?, ?)", new Object[]{path, size, System.currentTimeMillis()});
    }
}
