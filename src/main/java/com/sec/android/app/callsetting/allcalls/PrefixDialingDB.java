/*
 * Creates the SQLite file prefixdialing.db with the single table prefix_num, whose rows hold a
 * prefix as required text and an integer flag, and rebuilds that table on upgrade.
 */
package com.sec.android.app.callsetting.allcalls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database holding the prefix numbers. prefix_checked is 1 for the one prefix in use.
 */
public class PrefixDialingDB extends SQLiteOpenHelper {

    public PrefixDialingDB(Context context) {
        super(context, "prefixdialing.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE prefix_num (_id INTEGER PRIMARY KEY AUTOINCREMENT, prefix_number TEXT NOT NULL, prefix_checked INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no stored prefixes: the table is dropped and onCreate makes it again
        // empty.
        db.execSQL("DROP TABLE IF EXISTS prefix_num");
        onCreate(db);
    }
}
