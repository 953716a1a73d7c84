/*
 * Extends ProgressDialog so that show, hide, dismiss and cancel first go through an NSRUIHelper.
 * The platform behaviour runs only when the helper returns false. Visibility is tracked in onStart
 * and onStop and is reported from isShowing.
 */
package com.brisato.sysrender;

import android.app.ProgressDialog;
import android.content.Context;

public class NSRProgressDialog extends ProgressDialog {
    public NSRUIHelper mHelper;
    /**
     * Set to true in onStart and to false in onStop; isShowing returns this field instead of the
     * superclass state.
     */
    public boolean mIsShowing;

    public NSRProgressDialog(Context context) {
        super(context);
        this.mIsShowing = false;
        this.mHelper = new NSRUIHelper();
    }

    public NSRProgressDialog(Context context, int theme) {
        super(context, theme);
        this.mIsShowing = false;
        this.mHelper = new NSRUIHelper();
    }

    public NSRUIHelper getHelper() {
        return this.mHelper;
    }

    public void onStart() {
        super.onStart();
        this.mIsShowing = true;
    }

    public void onStop() {
        super.onStop();
        this.mIsShowing = false;
    }

    // Call kinds passed to the helper: 0 = hide, 1 = dismiss, 2 = cancel
    public void cancel() {
        if(!this.mHelper.dismissInternal(2)) {
            super.cancel();
        }

    }

    public void dismiss() {
        if(!this.mHelper.dismissInternal(1)) {
            super.dismiss();
        }

    }

    public void hide() {
        if(!this.mHelper.dismissInternal(0)) {
            super.hide();
        }

    }

    public void show() {
        if(!this.mHelper.showInternal()) {
            super.show();
        }

    }

    public boolean isShowing() {
        return this.mIsShowing;
    }
}
