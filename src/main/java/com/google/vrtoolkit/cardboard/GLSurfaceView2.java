/*
 * Loads the vr-jni native library once when the class loads and records in libraryLoaded whether
 * that worked. BindThreadsToMajorCpu then calls the native binding only if the load succeeded.
 */
package com.google.vrtoolkit.cardboard;

import android.util.Log;

public class GLSurfaceView2 {
    public static boolean libraryLoaded = true;
    public static native int BindThreadsToCpu45();

    static {
        try {
            System.loadLibrary("vr-jni");
        } catch (Throwable e) {
            libraryLoaded = false;
            Log.e("ccc", "GLSurfaceView2 loadLibrary vr-jni failed !!! "+ e.getLocalizedMessage());
        }
    }

    public static void BindThreadsToMajorCpu()
    {
        // When loading failed, the native call is skipped and only the debug line is logged; a
        // negative native result logs an error and returns before it.
        if (libraryLoaded)
        {
            if (BindThreadsToCpu45() < 0) {
                Log.e("GLThread", " BindThreadsToCpu45 failed!");
                return;
            }
        }
        Log.d("ccc", "BindThreadsToMajorCpu");
    }

}
