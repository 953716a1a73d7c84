/*
 * Makes the button background look pressed from touch-down, then puts back the background state
 * saved at that down event.
 */
package com.googlecode.brinerel.legacy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class CandidateViewButton extends Button {

    public int[] savedState;
	
    public CandidateViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        
        ret = super.onTouchEvent(event);

        Drawable bg = getBackground();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Every non-DOWN action, MOVE included, restores the saved state, so the forced
            // pressed look lasts only until the next touch event.
            savedState = bg.getState();
            bg.setState(View.PRESSED_ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        } else {
        	bg.setState(savedState);
        }

        return ret;
    }
}
