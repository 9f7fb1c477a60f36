/*
 * Creates and opens autoreject.db, which holds one table of numbers to reject. The provider
 * reaches it through TABLE_NAME. onCreate builds the table, and onUpgrade drops and rebuilds it.
 */
package com.sec.android.app.callsetting.allcalls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AutoRejectDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "autoreject.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "reject_num";
    public static final String _ID = "_id";
    public static final String REJECTNUMBER = "reject_number";
    public static final String REJECTCHECK = "reject_checked";

    public AutoRejectDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // reject_number is NOT NULL, so an insert without it fails. _id autoincrements, and
        // reject_checked is an optional integer.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + REJECTNUMBER + " TEXT NOT NULL," + REJECTCHECK + " INTEGER);");
    }

    /**
     * Any version change discards all stored numbers, because the table is dropped and recreated
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int exisitingVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
