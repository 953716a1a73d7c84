/*
 * Keeps one process-wide record of whether the global selector is showing. init sets the first
 * value only once until reset clears both flags, show and hide change it at any time, and
 * needExpend reads it.
 */
package com.brisato.creator.model;

import android.util.Log;

public class GlobalSelectorStatus {
    public static final String TAG = "GlobalSelectorStatus";

    public boolean mHasInit = false;
    public boolean mShowing;

    public static class GlobalSelectorStatusHolder {
        public static GlobalSelectorStatus INSTANCE = new GlobalSelectorStatus();
    }

    private GlobalSelectorStatus() {

    }

    public static GlobalSelectorStatus getInstance() {
        return GlobalSelectorStatusHolder.INSTANCE;
    }

    public void show() {
        mShowing = true;
    }

    public void hide() {
        mShowing = false;
    }

    /**
     * Later calls are ignored until reset, so the first caller decides the starting value.
     */
    public void init(boolean needExpend) {
        if (mHasInit) {
            Log.d(TAG, "setAutoExpend: has init");
            return;
        }
        mHasInit = true;

        mShowing = needExpend;
    }

    public boolean needExpend() {
        return mShowing;
    }

    public void reset() {
        mHasInit = false;
        mShowing = false;
    }
}
