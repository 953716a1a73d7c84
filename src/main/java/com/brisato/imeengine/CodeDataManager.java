/*
 * Copies the bundled database from assets to the app's database path the first time openDatabase
 * runs, then opens it for prefix lookups. Queries return an empty list whenever the database is
 * not open, whether the copy failed or closeDatabase ran.
 */
package com.brisato.imeengine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼音码表（brisato.db）：第一次打开时从assets复制到数据库目录
 */
public class CodeDataManager {

    public static final String TABLE_NAME = "codeData";

    public Context mContext;

    public SQLiteDatabase mDatabase;

    public CodeDataManager(Context context) {
        this.mContext = context;
    }

    public void openDatabase() {
        File dbFile = mContext.getDatabasePath(CodeDatabaseHelper.DB_NAME);
        if (!dbFile.exists()) {
            // The database directory may not exist yet on a fresh install, and FileOutputStream
            // does not create it.
            dbFile.getParentFile().mkdirs();
            try (InputStream is = mContext.getAssets().open(CodeDatabaseHelper.DB_NAME);
                 FileOutputStream fos = new FileOutputStream(dbFile)) {
                byte[] buffer = new byte[2048];
                int count;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            } catch (IOException e) {
                Log.e("CodeDataManager", "copy " + CodeDatabaseHelper.DB_NAME + " failed", e);
                // Removing the partial file makes the next openDatabase retry the copy instead of
                // opening a truncated database; mDatabase stays null meanwhile.
                dbFile.delete();
                return;
            }
        }
        mDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
            // Clearing the field makes later lookups return an empty list instead of using a
            // closed database.
            mDatabase = null;
        }
    }

    /**
     * 以str开头的所有输入码对应的中文，完全匹配的在前
     */
    public List<CodeData> getAllCodeDataByStr(String str) {
        List<CodeData> list = new ArrayList<>();
        if (mDatabase == null) {
            return list;
        }
        // LIKE with str + "%" matches codes beginning with str; ordering by length puts an exact
        // code first, e.g. "zh" before "zhang", and local_id then orders codes of equal length.
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{"code", "china"}, "code like ?",
                new String[]{str + "%"}, null, null, "length(code), local_id");
        while (cursor.moveToNext()) {
            list.add(new CodeData(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }
}
