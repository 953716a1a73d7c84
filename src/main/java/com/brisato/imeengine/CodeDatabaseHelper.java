/*
 * Opens brisato.db through SQLiteOpenHelper at DB_VERSION 13. Both on first creation and on every
 * version change, it opens and then closes a CodeDataManager built from the same context. Neither
 * callback touches the SQLiteDatabase it is passed.
 */
package com.brisato.imeengine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CodeDatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "brisato.db";
    public static final int DB_VERSION = 13;
    public CodeDataManager mCodeDataManager;

    public CodeDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mCodeDataManager = new CodeDataManager(context);
    }

    public CodeDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mCodeDataManager = new CodeDataManager(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (this.mCodeDataManager != null) {
            this.mCodeDataManager.openDatabase();
            this.mCodeDataManager.closeDatabase();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (this.mCodeDataManager != null) {
            this.mCodeDataManager.openDatabase();
            this.mCodeDataManager.closeDatabase();
        }
    }
}
