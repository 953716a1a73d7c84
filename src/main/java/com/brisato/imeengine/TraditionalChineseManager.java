/*
 * Looks up traditional Chinese candidates by code in the symbol table of cangjie.db. The
 * constructor opens the database at once; if the file is missing from the app's databases
 * directory, it is first copied from an ime source directory. querySymbol turns each radical
 * character of the input into its letter through mAlphabetTable, runs a prefix LIKE query capped
 * at 100 rows, and drops rows that isMessyCode rejects. The handle in mDatabase is shared by query
 * and querySymbol until closeDatabase clears it.
 */
package com.brisato.imeengine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.brisato.lib.vr.BrisatoVR;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraditionalChineseManager {

    public String DB_PATH;

    public final String DB_NAME = "cangjie.db";

    public final String TABLE_NAME = "symbol";

    public SQLiteDatabase mDatabase;

    public int BUFFER_SIZE = 2048;

    public Context mContext;

    public static final String COLUMN_SYMBOL = "symbol";

    public static final String COLUMN_RESULT = "result";
    /**
     * Maps each radical key name to the letter stored in the symbol column; input characters not
     * found here are passed through unchanged.
     */
    public static final HashMap<String, String> mAlphabetTable = new HashMap<String, String>() {
        {
            put("手", "q");
            put("田", "w");
            put("水", "e");
            put("口", "r");
            put("廿", "t");
            put("卜", "y");
            put("山", "u");
            put("戈", "i");
            put("人", "o");
            put("心", "p");
            put("日", "a");
            put("尸", "s");
            put("木", "d");
            put("火", "f");
            put("土", "g");
            put("竹", "h");
            put("十", "j");
            put("大", "k");
            put("中", "l");
            put("？", "z");
            put("難", "x");
            put("金", "c");
            put("女", "v");
            put("月", "b");
            put("弓", "n");
            put("一", "m");
        }
    };

    public TraditionalChineseManager(Context context) {
        this.mContext = context.getApplicationContext();
        this.openDatabase();
    }

    private void openDatabase() {
        if (this.mContext != null) {
            // openDatabase(String) creates this directory if it is missing before checking for the
            // database file.
            DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"
                    + this.mContext.getPackageName() + "/databases";
        }
        mDatabase = this.openDatabase(DB_PATH + "/" + DB_NAME);
    }

    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
            // After this, mDatabase is null, so query and querySymbol must not be called until the
            // handle is assigned again.
            mDatabase = null;
        }
    }

    public String[] query(String code) {
        String where = COLUMN_SYMBOL + " like ?";
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{
                COLUMN_RESULT
        }, where, new String[]{code + "%"}, null, null, null, "100");
        int len = cursor.getCount();
        // No matching rows returns null rather than an empty array.
        if (len <= 0)
            return null;
        String[] array = new String[len];
        int resultColumn = cursor.getColumnIndex(COLUMN_RESULT);
        int i = 0;
        while (cursor.moveToNext()) {
            String result = cursor.getString(resultColumn);
            array[i++] = result;
        }
        cursor.close();
        return array;
    }

    public List<String> querySymbol(String code) {
        String newCode = "";
        // Example: input 日月 becomes "ab", while a character outside the table, such as "x", stays
        // "x".
        for (int i = 0; i < code.length(); i++) {
            String word = mAlphabetTable.get(code.charAt(i) + "");
            if (!TextUtils.isEmpty(word)) {
                newCode = newCode + word;
            } else {
                newCode = newCode + code.charAt(i);
            }
        }
        String where = COLUMN_SYMBOL + " like ?";
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{
                COLUMN_RESULT
        }, where, new String[]{newCode + "%"}, null, null, null, "100");
        int len = cursor.getCount();
        List<String> list = null;
        // Zero rows gives null, whereas rows that all fail the isMessyCode check give an empty
        // list.
        if (len <= 0) {
            return null;
        } else {
            list = new ArrayList<>();
        }
        int resultColumn = cursor.getColumnIndex(COLUMN_RESULT);
        while (cursor.moveToNext()) {
            String a = cursor.getString(resultColumn);
            if (!TraditionalChineseManager.isMessyCode(a)) {
                list.add(a);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Also accepts general punctuation, CJK punctuation and halfwidth/fullwidth forms, so
     * fullwidth punctuation counts as Chinese here.
     */
    public static boolean isChinese(char paramChar) {
        Character.UnicodeBlock localUnicodeBlock = Character.UnicodeBlock.of(paramChar);
        return ((localUnicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (localUnicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (localUnicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (localUnicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION)
                || (localUnicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (localUnicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS));
    }

    public static boolean isMessyCode(String paramString) {
        // After whitespace and Unicode punctuation are stripped, this measures the share of
        // remaining characters that are neither letters, digits nor in isChinese's blocks; a share
        // above 0.4 counts as messy. For example, 3 such characters out of 5 gives 0.6, which is
        // true. An empty remainder gives 0/0 = NaN, which compares false.
        Pattern localPattern = Pattern.compile("\\s*|t*|r*|n*");
        Matcher localMatcher = localPattern.matcher(paramString);
        String str = localMatcher.replaceAll("");
        str = str.replaceAll("\\p{P}", "");
        str = str.trim();
        char[] arrayOfChar = str.toCharArray();
        float f1 = 0;
        float f2 = arrayOfChar.length;
        for (int i = 0; i < arrayOfChar.length; i++) {
            char c = arrayOfChar[i];
            if ((!Character.isLetterOrDigit(c)) && (!isChinese(c))) {
                f1 += 1;
            }
        }
        return f1 / f2 > 0.4D;
    }

    /**
     * Uses mkdir, so only the last path level is created.
     */
    public static void makeRootDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ensures folderPath exists, then returns a File built by string concatenation without
     * creating the file.
     */
    public static File getFilePath(String folderPath, String filePath) {
        File file = null;
        makeRootDirectory(folderPath);
        try {
            file = new File(folderPath + filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Source directory for the bundled database: the external-storage ime folder when the VR
     * environment check is true, otherwise /system/etc/ime/.
     */
    private String getImeSrcPath() {
        if (BrisatoVR.isOculusEnv()) {
            return Environment.getExternalStorageDirectory().getPath() + "/ime/";
        }
        return "/system/etc/ime/";
    }


    private SQLiteDatabase openDatabase(String dbfile) {
        getFilePath(DB_PATH, DB_NAME);
        File mFile = new File(dbfile);
        // The copy runs only when the target file is absent, so an existing database file is kept
        // as it is.
        if(!mFile.exists()) {
            // 从输入法资源目录复制词库文件
            mContext.getAssets();
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                is = new FileInputStream(getImeSrcPath() + DB_NAME);
                fos = new FileOutputStream(dbfile);
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                // Copies in BUFFER_SIZE (2048-byte) chunks until read returns no more bytes.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy returns null, which leaves mDatabase null.
                return null;
            }

            return SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        }

        return SQLiteDatabase.openOrCreateDatabase(dbfile, null);
    }
}
