/*
 * Stand-in for ExoPlayer 2.10's logging wrapper (com.google.android.exoplayer2.util.Log), which no
 * Maven registry serves: only the member this project calls (app.text.StringUtil). It writes to
 * android.util.Log.
 */
package com.google.android.exoplayer2.util;

public final class Log {

    private Log() {
    }

    public static void w(String tag, String message) {
        // Always writes, unlike ExoPlayer's Log, which filters by its set level.
        android.util.Log.w(tag, message);
    }
}
