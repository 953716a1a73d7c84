/*
 * Small HTTP helpers: one checks for a connected network, one builds a GET connection with a
 * URL-encoded query, timeouts and headers, and one reads a stream into a UTF-8 string.
 * sendGetRequest only configures the connection. The caller connects it, and an input stream from
 * it can be handed to read2String, which closes that stream.
 */
package com.brisato.lib.vr.verify;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

public class BrisatoRequestUtil {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    public static final int TIMEOUT_MS = 10000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity manager and no active network both mean unavailable.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Opens a GET of url with the params appended as a query and the headers set; not yet connected. */
    public static URLConnection sendGetRequest(String url, Map<String, String> params, Map<String, String> headers)
            throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // Adds to an existing query with & rather than starting a second one. For example, a
            // url ending ?a=1 with param b = "x y" ends ?a=1&b=x+y.
            sb.append(url.contains("?") ? '&' : '?');
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            }
            // Drops the trailing & left by the loop.
            sb.setLength(sb.length() - 1);
        }
        URLConnection connection = new URL(sb.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return connection;
    }

    public static String read2String(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4 KB at a time until read signals end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading or decoding fails, so the caller need not close
            // it.
            in.close();
        }
    }
}
