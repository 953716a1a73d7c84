/*
 * Performs one HTTP GET in the background and reports the outcome to the listener given to the
 * constructor, calling it directly on the worker thread rather than through onPostExecute.
 */
package com.brisato.lib.vr.verify;

import android.os.AsyncTask;

import com.brisato.lib.vr.listener.NVRHttpListener;

import java.net.HttpURLConnection;

public class BrisatoHttpTask extends AsyncTask<String, String, String> {

    public NVRHttpListener callback;
    public String url;

    public BrisatoHttpTask(NVRHttpListener listener) {
        callback = listener;
    }

    @Override
    public String doInBackground(String... strArgs) {
        url = strArgs[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) BrisatoRequestUtil.sendGetRequest(url, null, null);
            int resultcode = connection.getResponseCode();
            // Only status 200 counts as success; any other status, such as 204 or 404, goes to
            // onFailed with the status line's message.
            if (resultcode == HttpURLConnection.HTTP_OK) {
                String result = BrisatoRequestUtil.read2String(connection.getInputStream());
                callback.onSuccess(result);
            } else {
                String errorMsg = connection.getResponseMessage();
                callback.onFailed(resultcode, errorMsg);
            }
        } catch (Exception e) {
            // -1 marks a failure with no HTTP status, such as a connection error or an exception
            // while reading the body.
            callback.onFailed(-1, e.getLocalizedMessage());
        }
        return null;
    }

}
