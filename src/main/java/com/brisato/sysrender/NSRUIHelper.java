/*
 * Wraps one dialog that is rendered through the system "nsr" service. config looks up the service,
 * allocates a dialog id and prepares an NSRDialogInfo. The content, title, tag and button setters
 * edit that info object, while button and action runnables are kept in a SparseArray keyed by
 * action id. showInternal registers a SysUICallback and pushes the info through refresh. The
 * service then calls onAction, which posts the matching runnable to mHandler and, for action ids
 * 30000 and 30001, may also post a default dismissal. dismissInternal marks the info with state 3,
 * pushes it unless the dismissal came from the service side, and unregisters the callback.
 */
package com.brisato.sysrender;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import java.util.Arrays;

public class NSRUIHelper {
    public static final String TAG = "NSRUIHelper";

    /**
     * Stays -1 until config succeeds. While it is negative, showInternal and dismissInternal never
     * reach the service, and refresh needs it to be above zero.
     */
    public int mDialogId = -1;
    public ISysRenderManager mSysRenderManager;
    public SysUICallback mCallback = null;
    public Handler mHandler;
    /**
     * Keys are button ids from NSRDialogInfo or system action ids of 30000 and up. This map is
     * also the lock shared by onAction and every button or callback edit.
     */
    public SparseArray<Runnable> mActionRunnable = new SparseArray<Runnable>(3);
    public Dialog mAttachDialog = null;

    public boolean mIsEnable = true; // allow switch disable/enable
    public boolean mIsNSRAvailable = false; // set when the last show went through NSR
    public NSRDialogInfo mDialogInfo = new NSRDialogInfo(-1);
    /**
     * showInternal sets this even when the service cannot be reached, so show() will not retry
     * until a dismiss clears it.
     */
    public boolean mIsShown = false;


    /**
     * Returns false on a null context, a missing service or a negative id. Each call allocates a
     * fresh id and writes it into the existing info object, so callbacks carrying the old id are
     * then dropped by onAction.
     */
    public boolean config(Context context, int type, Handler handler) {
        if (context == null) {
            return false;
        }

        // check if NSR service exist
        mSysRenderManager = (ISysRenderManager) context.getSystemService("nsr");
        if (mSysRenderManager == null) {
            return false;
        }

        // allocate a dialog id from the service
        mDialogId = mSysRenderManager.allocateDialogId();
        if (mDialogId < 0) {
            return false;
        }
        if (mDialogInfo == null) {
            mDialogInfo = new NSRDialogInfo(mDialogId);
        } else {
            mDialogInfo.setDialogId(mDialogId);
        }

        // these dialog types need no stack
        if (type == 6 || type == 3) {
            mDialogInfo.setStackMode(NSRDialogInfo.NSR_DIALOG_STACK_MODE.DIALOG_STACK_NONE);
        }

        mDialogInfo.addFlag(1);
        mDialogInfo.setType(type);
        mHandler = handler;
        // Handler() binds to the looper of the thread calling config, so posted action runnables
        // run on that thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // init also the action runnables
        if (mActionRunnable == null) {
            mActionRunnable = new SparseArray<Runnable>(3);
        }

        return true;
    }

    /**
     * Keeps the dialog so that action 30000 can dismiss it by default when no custom runnable is
     * registered.
     */
    public boolean config(Dialog dialog, int type, Handler handler) {
        if (dialog == null) {
            return false;
        }
        mAttachDialog = dialog;
        return config(dialog.getContext(), type, handler);
    }

    /**
     * Receives actions from the service, so every runnable and dismissal is posted to mHandler
     * rather than run directly here.
     */
    public class SysUICallback extends ISysRenderUICallback.Stub {
        @Override
        public void onAction(int dialogId, int actionId, int[] optParams) {
            Runnable runnable;
            synchronized (mActionRunnable) {
                // Drops actions for any dialog id other than the current one, for example after
                // config has allocated a new id.
                if (mDialogId != dialogId) {
                    Log.e(TAG, "onAction: abandon dismatch dialogId: " + mDialogId + ", btnId: " + actionId);
                    return;
                }
                if (mActionRunnable != null) {
                    runnable = mActionRunnable.get(actionId);
                    if (runnable != null && mHandler != null) {
                        Log.d(TAG, "onAction: post runnable: " + actionId + ", param: " + Arrays.toString(optParams));
                        mHandler.post(runnable); // run on the handler's thread
                        // Button ids below 30000 fall through after their runnable is posted, and
                        // nothing below reacts to them. For example, action 30001 with a
                        // registered callback posts only that callback and skips dismissInternal.
                        if (actionId >= 30000) {
                            return; // a custom runnable replaces the default handling of system actions
                        }
                    } else {
                        Log.e(TAG, "onAction: cannot execute runnable: " + runnable +
                                ", handler: " + mHandler);
                    }
                }
                // Reached for 30000 only when no runnable handled it. mAttachDialog is read inside
                // the posted task, so the dismissal uses the value current at run time.
                if (actionId == 30000 && mAttachDialog != null) {
                    Log.d(TAG, "onAction: need dismiss dialog from cancel: " + mDialogId);
                    // if need, do default dismiss
                    mHandler.post(() -> {
                        Dialog tmp = mAttachDialog;
                        if (tmp != null) {
                            tmp.dismiss();
                        }
                    });
                } else if (actionId == 30001) { // Dismiss
                    Log.d(TAG, "onAction: need dismiss dialog from dismiss: " + mDialogId);
                    // Mode 3 skips refresh in dismissInternal but still sets state 3 and
                    // unregisters the callback.
                    mHandler.post(() -> { dismissInternal(3); });
                }
            }
        }
    }
    /**
     * Returns true only when the info was pushed to the service, and records that result in
     * mIsNSRAvailable for dismissInternal.
     */
    public boolean showInternal() { // internal show
        Log.e(TAG, "showInternal: enable: " + mIsEnable +
                ", dialogId: " + mDialogId + ", dialogInfo: " + mDialogInfo);
        boolean ret = false;
        mIsShown = true;
        if (mIsEnable && mSysRenderManager != null && mDialogId >= 0 &&
                mDialogInfo != null) {

            if (mCallback == null) {
                mCallback = new SysUICallback();
            }
            // The callback is registered before the info is pushed, so the service already has it
            // when the dialog appears.
            mSysRenderManager.setSysUICallback(true, mDialogId, mCallback);

            // Resets the state 3 left by an earlier dismissal, so the same info object can be
            // shown again.
            mDialogInfo.setState(0);
            refresh();

            ret = true;

            mIsNSRAvailable = true;
        } else {
            mIsNSRAvailable = false;
        }
        return ret;
    }

    public void show() {
        if (!mIsShown) {

            showInternal();
        }
    }

    public void setEnable(boolean enable) {
        this.mIsEnable = enable; // while disabled, show and dismiss do not reach the sysrender manager
    }

    public boolean isShown() {
        return mIsShown;
    }

    public void addContent(String content) { if (mDialogInfo != null) mDialogInfo.addContent(content); }
    public void addContent(CharSequence content) { addContent(content.toString()); }

    public void clearContents() { if (mDialogInfo != null) mDialogInfo.clearContents(); }


    public void setTitle(String title) { if (mDialogInfo != null) mDialogInfo.setTitle(title); }
    public void setTitle(CharSequence title) { setTitle(title.toString()); }

    public void setTag(String tag) { if (mDialogInfo != null) mDialogInfo.setTag(tag); }
    public void setTag(CharSequence tag) { setTag(tag.toString()); }

    /**
     * The id comes from NSRDialogInfo.addButton and the runnable is stored under it. With no info
     * object, -1 is returned and the runnable is dropped. A null runnable gives a button whose
     * action only logs an error.
     */
    public int addButton(String tag, String label, Runnable runnable) {
        int id = -1;
        if (mDialogInfo != null) {

            id = mDialogInfo.addButton(tag, label);
            synchronized (mActionRunnable) {
                if (mActionRunnable != null && runnable != null) {
                    mActionRunnable.append(id, runnable);
                }
            }
        }
        return id;
    }
    public int addButton(String label, Runnable runnable) {
        return addButton("", label, runnable);
    }
    public int addButton(CharSequence label, Runnable runnable) {
        return addButton(label.toString(), runnable);
    }
    public int addButton(CharSequence tag, CharSequence label, Runnable runnable) {
        return addButton(tag.toString(), label.toString(), runnable);
    }

    /**
     * Walks backwards so removeAt does not shift entries not yet visited. System action callbacks
     * survive: keys {2, 5, 30000} leave {30000}.
     */
    public void clearButtons() {
        synchronized (mActionRunnable) {
            if (mDialogInfo != null) mDialogInfo.clearButtons();

            int i = mActionRunnable.size();
            while(i-- > 0) {
                if (mActionRunnable.keyAt(i) < 30000) {
                    mActionRunnable.removeAt(i);
                }
            }
        }
    }
    public void removeButton(int id) {
        synchronized (mActionRunnable) {
            if (mDialogInfo != null) mDialogInfo.removeButton(id);

            if (mActionRunnable != null) {
                mActionRunnable.delete(id);
            }
        }
    }

    /**
     * A negative id means no button had that tag, so the runnable map is left unchanged.
     */
    public void removeButtonByTag(String tag) {
        synchronized (mActionRunnable) {
            synchronized (mActionRunnable) {
                int id = -1;
                if (mDialogInfo != null) {
                    id = mDialogInfo.removeButtonByTag(tag);
                }
                if (mActionRunnable != null && id >= 0) {
                    mActionRunnable.delete(id);
                }
            }
        }
    }
    /**
     * A null rn deletes the old runnable, so the relabelled button stays visible but only logs an
     * error when pressed. Otherwise put replaces any earlier runnable.
     */
    public int updateButtonByTag(String tag, String label, Runnable rn) {
        int id = -1;
        if (mDialogInfo != null) {
            synchronized (mActionRunnable) {
                id = mDialogInfo.updateButtonByTag(tag, label);
                if (id >= 0 && mActionRunnable != null) {
                    if (rn == null) {
                        mActionRunnable.delete(id);
                    } else {
                        mActionRunnable.put(id, rn);
                    }
                }
            }
        }
        return id;
    }

    /**
     * A runnable stored for an id of 30000 or above makes onAction return early, so registering
     * one for 30000 or 30001 replaces the default dismissal.
     */
    public void addActionCallback(int btnId, Runnable rn) {
        if (btnId < 30000) {
            Log.w(TAG, "addActionCallback action id invalid: " + btnId);
            return ; // only system action ids can take a callback here
        }
        synchronized (mActionRunnable) {
            if (mActionRunnable != null) {
                mActionRunnable.put(btnId, rn);
            }
        }
    }
    public void removeActionCallback(int btnId) {
        if (btnId < 30000) {
            Log.w(TAG, "removeActionCallback action id invalid: " + btnId);
            return ; // only system action ids can take a callback here
        }
        synchronized (mActionRunnable) {
            if (mActionRunnable != null) {
                mActionRunnable.delete(btnId);
            }
        }
    }
    /**
     * Callers pass mode 0 from dismiss() and mode 3 from the service's dismiss action. mIsShown is
     * cleared before any check, so show() works again even when this returns false.
     */
    public boolean dismissInternal(int mode) {
        Log.e(TAG, "dismissInternal: "+ mode);
        boolean ret = false;

        mIsShown = false;
        // With mode 2, when the last show reached the service, this returns true without touching
        // the service at all.
        if (mIsNSRAvailable && mode == 2) {
            return true;
        }

        if (mIsEnable && mSysRenderManager != null && mDialogInfo != null &&
                mDialogId >= 0) {
            mDialogInfo.setState(3);
            if (mode != 3) { // no refresh when the dismiss came from the system side
                refresh();
            }
            // Unregisters using the same callback object that showInternal registered.
            mSysRenderManager.setSysUICallback(false, mDialogId, mCallback);

            ret = true;
        }
        return ret;
    }
    public void dismiss() {
        if (mIsShown) {
            dismissInternal(0);
        }
    }

    /**
     * Sends the whole info object; both the helper's id and the info's own id must be positive.
     * Call it after editing content or buttons to push the changes while shown.
     */
    public void refresh() {
        if (mSysRenderManager != null && mDialogInfo != null && mDialogId > 0 && mDialogInfo.getDialogId() > 0) {
            Log.d(TAG, "refresh dialog: " + mDialogInfo);
            mSysRenderManager.updateDialog(mDialogInfo);
        } else {
            Log.e(TAG, "refresh dialog error: mgr: " + mSysRenderManager + ", info: " + mDialogInfo +
                ", did: " + mDialogId + ", did from info: " + ( mDialogInfo != null ? mDialogInfo.getDialogId() : "null"));
        }
    }

    /**
     * Returns the live object, so edits made through it go out with the next refresh.
     */
    public NSRDialogInfo getDialogInfo() {
        return mDialogInfo;
    }
}
