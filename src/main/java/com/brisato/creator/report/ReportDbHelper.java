/*
 * Opens Report.db through SQLiteOpenHelper, creating the report table from ReportDbContract names
 * on first use. Any version change, up or down, drops the table and recreates it empty, so stored
 * rows do not survive it.
 */
package com.brisato.creator.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReportDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Report.db";

    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ReportDbContract.ReportEntry.TABLE_NAME + " (" +
                    ReportDbContract.ReportEntry._ID + " INTEGER PRIMARY KEY," +
                    ReportDbContract.ReportEntry.COLUMN_NAME_TYPE + " TEXT," +
                    ReportDbContract.ReportEntry.COLUMN_NAME_DATA + " TEXT," +
                    ReportDbContract.ReportEntry.COLUMN_NAME_TIME + " INTEGER)";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ReportDbContract.ReportEntry.TABLE_NAME;

    public ReportDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a downgrade; routing it through
        // onUpgrade wipes the table instead.
        onUpgrade(db, oldVersion, newVersion);
    }

}
