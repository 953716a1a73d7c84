/*
 * Base activity that switches the task type to multi-task and records whether the XR view is
 * supported; when it is, key events are refused instead of being passed to the parent's dispatch.
 * It also provides empty playback-control hooks that subclasses may override.
 */
package com.brisato.creator;

import android.os.Bundle;
import android.view.KeyEvent;

import com.brisato.creator.utils.AppUtils;
import com.brisato.creator.utils.LogUtil;

import x.core.XBaseXRActivity;

public class BaseActivity extends XBaseXRActivity {

    public boolean isPadMouse;
    public boolean supportXRView;

    /**
     * No-op in this class; subclasses override these three hooks.
     */
    public void updateControlPlayBtn(boolean flag) {
    }

    public void updatePlayProgress(int duration, int position) {
    }

    public void forceHideControlView() {
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (supportXRView) {
            // Returns false without calling super, so no key event reaches the usual dispatch
            // while the XR view is supported.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTaskType(TaskType.MULT_TASK);
        supportXRView = AppUtils.isSupportXRView();
        LogUtil.d(TAG, "supportXRView = " + supportXRView);
    }
}
