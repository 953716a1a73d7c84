/*
 * Uploads stored reports when the ReportManager alarm starts it, on the IntentService worker
 * thread. It reads every provider row and groups the rows by their reportServerUrl, stripping
 * fields that the target does not receive. It writes each group to a private JSON file and uploads
 * it through RetrofitHelper. Rows are deleted per group after a successful upload. If every group
 * succeeds and no exception occurs, the whole table is cleared, which also drops rows skipped
 * during grouping.
 */
package com.brisato.creator.report;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.utils.NetworkUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportWorkService extends IntentService {

    public static final String TAG = "ReportWorkService";

    public static final String REPORT_FILE_NAME = "report.json";
    public ReportWorkService() {
        super("ReportWorkService");
    }


    /**
     * Without a network connection nothing is read or deleted, and the rows wait for the next
     * alarm.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        Log.d(TAG, new StringBuilder().append("service work").append(Thread.currentThread().getName()).toString());
        if (NetworkUtil.isConnected(this)) {
            // Stays true only if no exception occurs and every upload succeeds; it decides whether
            // the table is cleared at the end.
            boolean success = true;
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(Uri.parse("content://com.brisato.creator.report.provider/report"), null,
                        null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    HashMap<String, JSONArray> dataArrayMap = new HashMap<>();
                    HashMap<String, ArrayList<String>> uploadedRecords = new HashMap<>();
                    Log.d(TAG, "start report " + cursor.getCount());
                    // Column positions are looked up once. A missing column gives -1, which makes
                    // the reads below throw and ends the run.
                    int type = cursor.getColumnIndex("type");
                    int data = cursor.getColumnIndex("data");
                    int id = cursor.getColumnIndex("_id");
                    while (cursor.moveToNext()) {
                        JSONObject obj = new JSONObject();
                        String reportType = cursor.getString(type);
                        obj.put("type", reportType);
                        // Each data column holds the report's Gson JSON. A row without
                        // reportServerUrl makes getString throw, which ends the whole run with
                        // success false.
                        JSONObject dataJson = new JSONObject(cursor.getString(data));
                        String url = dataJson.getString("reportServerUrl");
                        // Rows with an empty URL are not grouped or deleted here; they go only if
                        // the final clear runs.
                        if (!TextUtils.isEmpty(url)) {
                            dataJson.remove("reportServerUrl");
                            // -1 is the unset material id, so the key is dropped rather than sent.
                            if (dataJson.getInt("matId") == -1) {
                                dataJson.remove("matId");
                            }
                            // userId is stripped for BRISATO_REPORT_URL. Exception reports go only
                            // to that URL.
                            if (url.equals(ReportConstants.BRISATO_REPORT_URL)) {
                                dataJson.remove("userId");
                            } else if ("ThrowsException".equals(reportType)) {
                                // Only send exception report to brisato server
                                continue;
                            }

                            // The uploaded object keeps the type and the stripped data, for
                            // example {"type":"SceneView","data":{...}}.
                            obj.put("data", dataJson);
                            JSONArray array = dataArrayMap.get(url);
                            if (array == null) {
                                array = new JSONArray();
                                array.put(obj);
                                dataArrayMap.put(url, array);
                            } else {
                                array.put(obj);
                            }
                            // Ids are gathered per URL next to the JSON, so only the rows of a
                            // group that uploaded successfully are deleted.
                            int idColumn = cursor.getInt(id);
                            ArrayList<String> array2 = uploadedRecords.get(url);
                            if (array2 == null) {
                                array2 = new ArrayList<>();
                                array2.add("" + idColumn);
                                uploadedRecords.put(url, array2);
                            } else {
                                array2.add("" + idColumn);
                            }
                        }
                    }
                    // Numbers the files 1report.json, 2report.json and so on, one per URL, in
                    // HashMap order; for example, rows for URLs A, B and A give two files, A's
                    // holding two records.
                    int index = 0;
                    for (String key : dataArrayMap.keySet()) {
                        JSONArray array = dataArrayMap.get(key);
                        if (array != null) {
                            index++;
                            FileOutputStream os = openFileOutput(index + REPORT_FILE_NAME, Context.MODE_PRIVATE);
                            OutputStreamWriter osw = new OutputStreamWriter(os);
                            BufferedWriter writer = new BufferedWriter(osw);
                            writer.write(array.toString());
                            // Closing the writer also closes the file stream, so the whole array
                            // is on disk before the upload reads it.
                            writer.flush();
                            writer.close();
                            File file = getFileStreamPath(index + REPORT_FILE_NAME);
                            // origin is sent only to BRISATO_REPORT_URL; other servers get null.
                            Integer origin = null;
                            if (key.equals(ReportConstants.BRISATO_REPORT_URL)) {
                                origin = ReportManager.getOrigin();
                            }
                            // The upload runs synchronously on this worker thread and returns
                            // whether it succeeded; the temporary file is deleted either way.
                            boolean result = RetrofitHelper.getInstance().reportFile(file, key, origin);
                            file.delete();
                            if (result) {
                                ArrayList<String> array2 = uploadedRecords.get(key);
                                if (array2 != null && array2.size() > 0) {
                                    for (int i = 0; i < array2.size(); i++) {
                                        String dataId = String.valueOf(array2.get(i));
                                        String selection = "_id=?";
                                        String[] selectionArgs = {dataId};
                                        getContentResolver().delete(Uri.parse("content://com.brisato.creator.report.provider/report"),
                                                selection, selectionArgs);
                                    }
                                }
                            } else {
                                // A failed group keeps its rows and also blocks the final clear,
                                // so they are retried by a later run.
                                success = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Sent through the provider's call method, which deletes every row left in the report
            // table.
            if (success) {
                getContentResolver().call(Uri.parse("content://com.brisato.creator.report.provider/report"),
                        "clearReportTable", null, null);
            }
            Log.d(TAG, "onHandleIntent: " + success);
        } else {
            Log.d(TAG, "no network");
        }
    }
}
