/*
 * Stores reports in the SQLite table "report", which ReportDbHelper opens writable, under the
 * report authority. The URI matcher accepts the whole table and a numeric item path. ReportManager
 * inserts rows here, and ReportWorkService queries them, deletes uploaded rows and calls
 * "clearReportTable". onCreate also initializes ReportManager, so reporting and its upload alarm
 * are set up when the provider is created with the process.
 */
package com.brisato.creator.report;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class ReportProvider extends ContentProvider {

    public static final String AUTHORITY = "com.brisato.creator.report.provider";
    public static final String REPORT_URI = "content://" + AUTHORITY + "/report";

    private static final int REPORT_DIR = 1;
    private static final int REPORT_ITEM = 2;

    /**
     * "report" maps to REPORT_DIR and "report/#" (numeric last segment) to REPORT_ITEM; any other
     * path matches NO_MATCH and takes the default branches.
     */
    public static final UriMatcher uriMatcher ;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "report", REPORT_DIR);
        uriMatcher.addURI(AUTHORITY, "report/#", REPORT_ITEM);
    }

    /**
     * One writable database shared by every operation.
     */
    public SQLiteDatabase mDatabase;

    /**
     * Only "clearReportTable" is acted on; any method, including that one, is then passed to the
     * base class, which returns null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("clearReportTable".equals(method)) {
             clearReportTable();
        }
        return super.call(method, arg, extras);
    }

    /**
     * A null where clause deletes every row.
     */
    private void clearReportTable() {
        mDatabase.delete("report", null, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Reports failure to the system only if no database was obtained.
     */
    @Override
    public boolean onCreate() {
        ReportManager.getInstance().init(getContext());
        mDatabase = new ReportDbHelper(getContext()).getWritableDatabase();
        return mDatabase != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String table = null;
        switch (uriMatcher.match(uri)) {
            // The table URI defaults to id order, so rows come back in insertion order.
            case REPORT_DIR:
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_ID ASC";
                }
                table = "report";
                break;
            case REPORT_ITEM:
                table = "report";
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(selection)) {
                    builder.append(selection).append(" AND ");
                }
                // For "report/7" with selection "type=?" this becomes "type=? AND _ID = 7"; with
                // no selection it is just "_ID = 7".
                selection = builder.append("_ID = ")
                        .append(uri.getLastPathSegment())
                        .toString();
                break;
            default:
                break;
        }
        // An unmatched URI gives a null cursor instead of an error.
        return table == null ? null : mDatabase.query(table, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    /**
     * For an item URI the id in the path is not added, so the caller's selection alone picks the
     * rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case REPORT_DIR:
            case REPORT_ITEM:
                return mDatabase.update("report", values, selection, selectionArgs);
            default:
                return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case REPORT_DIR:
            case REPORT_ITEM:
                return mDatabase.delete("report", selection, selectionArgs);
            default:
                return 0;
        }
    }

    /**
     * Returns the URI it was given, not one for the new row; an unmatched URI inserts nothing but
     * is still returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case REPORT_DIR:
            case REPORT_ITEM:
                mDatabase.insert("report", null, values);
                return uri;
            default:
                return uri;
        }
    }
}
