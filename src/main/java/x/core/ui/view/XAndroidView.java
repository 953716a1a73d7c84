/*
 * A FrameLayout that can send its own drawing into a Surface built from a SurfaceTexture, and that
 * accepts synthetic pointer input given in view coordinates. Once setSurfaceTexture has been
 * called, draw renders the children into that Surface instead of the screen canvas. A pre-draw
 * listener keeps invalidating while the view is dirty, so the Surface follows content changes.
 * onClick, onHover and the page methods post MotionEvents to the activity's UI thread, so
 * setActvity must be called before any of them. A key flag can hold D-pad keys back from the
 * children.
 */
package x.core.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brisato.lib.vr.BrisatoVR;

public class XAndroidView extends FrameLayout {

    /**
     * Divisor shared by every instance for the synthetic drags: each step moves the pointer by the
     * start coordinate divided by this value, so with 20 a four-step drag spans a fifth of that
     * coordinate. A value of zero would make the float offsets infinite or NaN.
     */
    public static int SCROLL_STEP = 20;
    /**
     * Activity whose UI thread runs every synthetic event. It must be set through setActvity
     * before onClick, onHover or any page method, because each of them dereferences it.
     */
    public Activity mActvity;
    /**
     * When not null, draw renders here. It is owned by this view and released whenever it is
     * replaced or removed.
     */
    public Surface mSurface;
    public boolean eatKeyEvent = false;
    /**
     * Optional listener called after each invalidate that the pre-draw pass triggers; its return
     * value is ignored.
     */
    public ViewTreeObserver.OnPreDrawListener mPreDrawListener;

    public XAndroidView(Context context) {
        super(context);
        init();
    }
    public XAndroidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public XAndroidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTag("XAndroidView");

        // A ViewGroup is created with the will-not-draw flag set, and with that flag the framework
        // can skip draw(Canvas) and call dispatchDraw directly, which would bypass the Surface
        // path below.
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);

        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // While the view is dirty, invalidate schedules another draw so content
                    // changes keep reaching the Surface. Returning true always lets the current
                    // pass go ahead.
                    if (isDirty()) {
                        invalidate();
                        if (mPreDrawListener != null) {
                            mPreDrawListener.onPreDraw();
                        }
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false without calling super keeps these five keys away from the children and
        // reports them as unhandled. Other keys, and all keys while the flag is off, take normal
        // dispatch.
        if (eatKeyEvent &&
            (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))
        {
            BrisatoVR.logDebug("EatKeyEvent : XAndroidView.dispatchKeyEvent_" + event.toString());
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // With no Surface the view draws to the screen canvas as usual.
            if( mSurface == null ) {
                super.draw(canvas);
                return;
            }
            // On this path everything is drawn into the Surface's canvas, and the canvas passed in
            // gets nothing.
            Canvas tempCanvas = mSurface.lockCanvas(null);
            // Clearing with color 0 in CLEAR mode wipes the locked buffer to transparent, so
            // pixels from an earlier frame cannot show through transparent areas.
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            super.draw(tempCanvas);
            mSurface.unlockCanvasAndPost(tempCanvas);
        } catch (IllegalArgumentException e) {
            Log.e("ccc", "draw->IllegalArgumentException");
        }
    }

    public boolean isEatKeyEvent() {
        return eatKeyEvent;
    }

    /**
     * Synthesizes a tap at (x, y). Focus is cleared first, then a DOWN and an UP with the same
     * timestamp are dispatched, all on the activity's UI thread.
     */
    public void onClick(final float x, final float y) {
        mActvity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                clearFocus();
                long down = SystemClock.uptimeMillis();
                dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
            }
        });
    }

    public void onHover(final float x, final float y) {
        mActvity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // The down time is 0 because a hover is not part of a press. The event is marked
                // as coming from a mouse before dispatch and recycled afterwards, since nothing
                // here keeps it.
                MotionEvent motionEvent = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE,
                        x, y, 0, 0, 0, 1F, 1F, 0, 0);
                motionEvent.setSource(InputDevice.SOURCE_MOUSE);
                dispatchHoverEvent(motionEvent);
                motionEvent.recycle();
            }
        });
    }

    /**
     * Drags toward smaller y in five steps 10 ms apart, starting below y and ending at it. With y
     * = 200 and SCROLL_STEP 20 the step is 10, so the pointer goes 240, 230, 220, 210, 200 and
     * lifts at 200. At y = 0 every offset is 0 and the drag has no length.
     */
    public void pageDown(final float x, final float y) {
        mActvity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                long down = SystemClock.uptimeMillis();
                dispatchTouchEvent(MotionEvent.obtain( down, down, MotionEvent.ACTION_DOWN, x, y + (y / XAndroidView.SCROLL_STEP * 4), 0));
                dispatchTouchEvent(MotionEvent.obtain( down, down + 10, MotionEvent.ACTION_MOVE, x, y + (y / XAndroidView.SCROLL_STEP * 3), 0));
                dispatchTouchEvent(MotionEvent.obtain( down, down + 20, MotionEvent.ACTION_MOVE, x, y + (y / XAndroidView.SCROLL_STEP * 2), 0));
                dispatchTouchEvent(MotionEvent.obtain( down, down + 30, MotionEvent.ACTION_MOVE, x, y + (y / XAndroidView.SCROLL_STEP), 0));
                dispatchTouchEvent(MotionEvent.obtain( down, down + 40, MotionEvent.ACTION_MOVE, x, y + 0, 0));
                dispatchTouchEvent(MotionEvent.obtain( down, down + 50, MotionEvent.ACTION_UP, x, y + 0, 0));
            }
        });
    }

    /**
     * Drags toward larger x starting from x. With x = 100 the step is 5, so the pointer goes 100,
     * 105, 110, 115, 120 and lifts at 120.
     */
    public void pageLeft(final float x, final float y) {
        mActvity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                long down = SystemClock.uptimeMillis();
                dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + (x / XAndroidView.SCROLL_STEP), y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + (x / XAndroidView.SCROLL_STEP * 2), y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, x + (x / XAndroidView.SCROLL_STEP * 3), y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x + (x / XAndroidView.SCROLL_STEP * 4), y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + (x / XAndroidView.SCROLL_STEP * 4), y, 0));
            }
        });
    }

    /**
     * Mirrors pageLeft by dragging from x plus four steps back to x. With x = 100 the pointer goes
     * from 120 down to 100.
     */
    public void pageRight(final float x, final float y) {
        mActvity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                long down = SystemClock.uptimeMillis();
                dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x + (x / XAndroidView.SCROLL_STEP * 4), y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + (x / XAndroidView.SCROLL_STEP * 3), y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + (x / XAndroidView.SCROLL_STEP * 2), y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, x + (x / XAndroidView.SCROLL_STEP), y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x, y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        });
    }

    /**
     * Mirrors pageDown by dragging from y to y plus four steps. With y = 200 the pointer goes from
     * 200 to 240.
     */
    public void pageUp(final float x, final float y) {
        mActvity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                long down = SystemClock.uptimeMillis();
                dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y + (y / XAndroidView.SCROLL_STEP), 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, y + (y / XAndroidView.SCROLL_STEP * 2), 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, x, y + (y / XAndroidView.SCROLL_STEP * 3), 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x, y + (y / XAndroidView.SCROLL_STEP * 4), 0));
                dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y + (y / XAndroidView.SCROLL_STEP * 4), 0));
            }
        });
    }

    /**
     * Releases and drops the Surface so that draw goes back to the screen path. Calling it with no
     * Surface just leaves the field null.
     */
    public void removeSurface() {
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
    }

    public void setActvity(Activity activity) {
        mActvity = activity;
    }

    public void setEatKeyEvent(boolean eat) {
        eatKeyEvent = eat;
    }

    public void setOnPreDrawListener(ViewTreeObserver.OnPreDrawListener listener) {
        mPreDrawListener = listener;
    }

    /**
     * Wraps the texture in a new Surface for draw to render into. Any previous Surface is released
     * first, so only one is held at a time.
     */
    public void setSurfaceTexture(SurfaceTexture surface) {
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surface);
    }
}
