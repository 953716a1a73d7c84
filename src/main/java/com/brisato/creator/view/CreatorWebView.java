/*
 * A WebView that leaves touch events unhandled while certain shared CreatorHelper flags are set.
 */
package com.brisato.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.brisato.creator.utils.CreatorHelper;

public class CreatorWebView extends WebView {
    public CreatorWebView(Context context) {
        super(context);
    }

    public CreatorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreatorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false skips WebView handling while the control view is shown with
        // isVideoControlIn set, or while isPreViewBackIn is set.
        if ((CreatorHelper.isControlViewShow && CreatorHelper.isVideoControlIn) || CreatorHelper.isPreViewBackIn) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
