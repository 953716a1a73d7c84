/*
 * Exposes the codeData table of the database opened through CodeDatabaseHelper as a content
 * provider. A static UriMatcher maps the collection path to MULTIPLE_CODEDATA and the collection
 * path plus a numeric id to SINGLE_CODEDATA. Each operation branches on that code and adds a
 * local_id condition for single-row URIs. The db handle is opened once in onCreate and shared by
 * every later call, and each write notifies observers of the affected URI.
 */
package com.brisato.imeengine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CodeDataProvider extends ContentProvider {

    public CodeDatabaseHelper dbHelper;

    public SQLiteDatabase db;

    /**
     * The matcher starts from NO_MATCH, so any path not registered below yields that code and
     * reaches the exception branches.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static final int SINGLE_CODEDATA = 1;

    public static final int MULTIPLE_CODEDATA = 2;

    static {
        // 添加一个URI
        uriMatcher.addURI("com.qunao.providers.CodeDataProvider1", "codeData",
                MULTIPLE_CODEDATA);
        // #号为通配符
        uriMatcher.addURI("com.qunao.providers.CodeDataProvider1",
                "codeData/#", SINGLE_CODEDATA);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case SINGLE_CODEDATA:
                // Segment 1 is the id matched by '#'; for example, codeData/42 gives local_id=42.
                // The caller's where clause is not used for this URI.
                String codeDataId = uri.getPathSegments().get(1);
                count = db.delete("codeData",
                        "local_id=" + codeDataId, whereArgs);
                break;
            case MULTIPLE_CODEDATA:
                count = db.delete("codeData", where,
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            // 如果操作的数据是单条数据
            case SINGLE_CODEDATA:
                return "vnd.android.cursor.item/vnd.qunao.codeData";
            // 如果操作的数据是多条数据
            case MULTIPLE_CODEDATA:
                return "vnd.android.cursor.dir/vnd.qunao.codeData";
            default:
                throw new IllegalArgumentException("Unknown uri" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // 插入数据
        Uri insertUri = null;
        switch (uriMatcher.match(uri)) {
            // Only the collection URI accepts inserts. A single-row URI, or a row id that is not
            // positive (db.insert returns -1 on failure), falls through to the exception.
            case MULTIPLE_CODEDATA:
                // 插入数据，返回行ID
                long rowId = db.insert("codeData", null,
                        values);
                if (rowId > 0) {
                    // 在已有的uri后面追加ID
                    insertUri = ContentUris.withAppendedId(CodeData.CONTENT_URI, rowId);
                    // 通知监听器数据改变
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
        }
        throw new IllegalArgumentException("unknown uri" + uri);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new CodeDatabaseHelper(getContext());
        db = dbHelper.getWritableDatabase();
        return db == null;// 返回db是否为null
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String select, String[] selectArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case MULTIPLE_CODEDATA:
                qb.setTables("codeData");
                break;

            case SINGLE_CODEDATA:
                qb.setTables("codeData");
                // For a single-row URI, the builder combines this local_id condition with the
                // caller's select argument.
                qb.appendWhere("local_id=" + uri.getPathSegments().get(1));
        }
        Cursor c = qb.query(db, projection, select, selectArgs, null, null,
                sortOrder);
        // 当该URI的ContentProvider数据发生变化时，通知外界改变成功
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor is registered for the request URI, so notifyChange calls from insert, update
        // and delete on that URI reach whoever holds it.
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case SINGLE_CODEDATA:
                String segment = uri.getPathSegments().get(1);
                count = db.update("codeData", values,
                        "local_id=" + segment, whereArgs);
                break;
            case MULTIPLE_CODEDATA:
                count = db.update("codeData", values, where,
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri" + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
