/*
 * Extends the base VR view with three things: a GL-thread work queue, a deferred destroy callback,
 * and touch handling for when the app is not driven by the sensor. Other threads hand work to
 * queueEvent, which stores it in mGLRunnableList. Code on the GL thread drains that queue through
 * getGLRunnableList or clearQueuedEvent and runs each item. Touches go first to the renderer's
 * mouse update; otherwise short taps, and moves in single mode, become screen-fraction coordinates
 * based on the real display size captured in each constructor. While mRender is null, touch
 * handling falls back to the base view.
 */
package x.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brisato.lib.vr.BrisatoVRView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import x.core.util.XLog;

public class XBaseXRView extends BrisatoVRView {

    public final Object mLock = new Object();
    public long mStartTime = 0;

    /**
     * Reused buffer returned by getGLRunnableList. Each call clears and refills it, so a caller
     * must finish with it before the next drain.
     */
    public List<Runnable> list = new ArrayList<Runnable>();

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Every constructor records the start time, creates the Handler that getHandler returns (bound
     * to the constructing thread's looper), and reads the real display size into point.
     */
    public XBaseXRView(Context context) {
        super(context);
        mStartTime = System.currentTimeMillis();
        mHandler = new Handler();
        point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(point);
    }

    public XBaseXRView(Context context, Activity activity) {
        super(context, activity);

        mStartTime = System.currentTimeMillis();
        mHandler = new Handler();
        point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(point);
    }

    public XBaseXRView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mStartTime = System.currentTimeMillis();
        mHandler = new Handler();
        point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(point);
    }

    /**
     * Drops pending GL work without running it.
     */
    @Override
    public void onDestroy() {
        synchronized (mLock) {
            if (mGLRunnableList != null) {
                mGLRunnableList.clear();
            }
        }
    }

    public XBaseStereoRenderer mRender;
    public Runnable mDestroyRunnable = null;

    /**
     * Concurrent queue that any thread may add to; it is drained on the GL thread.
     */
    public Queue<Runnable> mGLRunnableList = new ConcurrentLinkedQueue<>();

    /**
     * Polls until the queue is empty, moving each pending runnable into list in FIFO order. Both
     * the method's own lock and the queue's lock are held while draining.
     */
    public synchronized List<Runnable> getGLRunnableList() {
        list.clear();

        synchronized (mGLRunnableList) {
            Runnable runnable;
            while ((runnable = mGLRunnableList.poll()) != null) {
                list.add(runnable);
            }

            mGLRunnableList.clear();
        }

        return list;
    }

    @Override
    public boolean onTouchEvent(MotionEvent MotionEvent) {
        // With a controller device connected, touches go straight to the base view.
        if(null!= mRender && mRender.getControlManager() != null && mRender.getControlManager().hasDeviceConntected()){
            return super.onTouchEvent(MotionEvent);
        }

        // This path accepts device id 0, while dispatchTouchEvent forwards only ids above 0.
        if (MotionEvent.getDeviceId() >= 0 && mRender != null && mRender.getmInternalGlobalApp() != null && !mRender.getmInternalGlobalApp().getIsUseSensor()) {
            // If the renderer consumes the event as mouse input, the touch-to-matrix mode is
            // turned off when the finger lifts.
            if (mRender.updateMouse(MotionEvent.getAction(), MotionEvent.getX(), MotionEvent.getY())) {
                if (MotionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mRender.disableTouchToMatrix();
                }
                return true;
            }

            handleMotionEvent(MotionEvent);
            return true;
        }

        return super.onTouchEvent(MotionEvent);
    }

    public float downX;
    public float downY;
    public long downTime;

    private void handleMotionEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap is a release within 500 ms of the down that lies less than 5 px from it on
            // each axis.
            if (System.currentTimeMillis() - downTime < 500 && Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
                if (mRender != null) {
                    if (mRender != null && mRender.isSingleMode()) {
                        mRender.setSyncFrameCoordEvent(downX / (float) point.x, downY / (float) point.y, 0);
                    } else {
                        // In split mode each eye gets half the width. On a 2560-wide screen, downX
                        // 1500 becomes 220 and is sent as 220/1280, about 0.17. Note that point.x
                        // / 2 is integer division.
                        float realRelX = downX > point.x / 2 ? downX - point.x / 2 : downX;
                        mRender.setSyncFrameCoordEvent( realRelX / (float) (point.x / 2), downY / (float) point.y, 0);
                    }
                }
            }
        } else {
            // Moves are forwarded with flag 1, and only in single mode; taps use flag 0.
            if (mRender != null && mRender.isSingleMode() &&  event.getAction() == MotionEvent.ACTION_MOVE) {
                mRender.setSyncFrameCoordEvent(event.getX() / (float) point.x, event.getY() / (float) point.y, 1);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(null!= mRender && mRender.getControlManager() != null && mRender.getControlManager().hasDeviceConntected()){
            return super.dispatchTouchEvent(ev);
        }

        if (ev.getDeviceId() > 0 && mRender != null && mRender.getmInternalGlobalApp() != null && !mRender.getmInternalGlobalApp().getIsUseSensor()) {
            return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void runDestroyRunnable() {
        // Runs only on the GL thread; when called elsewhere, the callback stays pending.
        if (!XBaseStereoRenderer.isGLThread()) {
            return;
        }
        synchronized (this) {
            if (mDestroyRunnable != null) {
                mDestroyRunnable.run();
                mDestroyRunnable = null;
            }
        }
    }

    public void setDestroyRunnable(Runnable run) {
        if (run == null) {
            return;
        }
        // On the GL thread the callback runs now. Otherwise it replaces any pending one until
        // runDestroyRunnable is called on the GL thread.
        if (XBaseStereoRenderer.isGLThread()) {
            run.run();
            mDestroyRunnable = null;
        } else {
            synchronized (this) {
                mDestroyRunnable = run;
            }
        }
    }

    public Handler mHandler;
    public Point point;

    /**
     * With b false, a call from the GL thread runs the runnable at once; with b true it is always
     * deferred. A runnable already in the queue, by equals, is not added a second time.
     */
    public void queueEvent(Runnable runnable, boolean b) {
        if (!b && XBaseStereoRenderer.isGLThread()) {
            runnable.run();
        } else {
            if (mGLRunnableList == null) {
                mGLRunnableList = new LinkedList<Runnable>();
            }

            synchronized (mGLRunnableList) {
                if (!mGLRunnableList.contains(runnable)) {
                    mGLRunnableList.offer(runnable);
                }
            }
        }
    }

    public void clearQueuedEvent() {
        if (!XBaseStereoRenderer.isGLThread()) {
            return;
        }

        // Drains the queue first, then runs each item outside the queue lock. Anything deferred
        // while these run waits for the next drain.
        List<Runnable> glRunnableList = getGLRunnableList();
        XLog.logInfo("prepare to clear run pending runnable: " + glRunnableList.size());

        for (Runnable queeRunable : glRunnableList) {
            queeRunable.run();
        }
        XLog.logInfo("clear run pending runnable complete");
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public void setSyncFrameCoordEvent(float x, float y, int b){
        mRender.setSyncFrameCoordEvent( x, y, b);
    }

    @Override
    public void queueEvent(Runnable runnable) {
        queueEvent(runnable, false);
    }

    public enum ViewState {
        ViewState_Null,
        ViewState_Pause,
        ViewState_Resume
    }

    public ViewState m_ViewState = ViewState.ViewState_Null;

    @Override
    public void onPause() {
        XLog.logInfo("================== View on Pause");
        // The state is set before the super call, so it already shows the new state while the base
        // class handles the pause.
        m_ViewState = ViewState.ViewState_Pause;
        super.onPause();
    }

    @Override
    public void onResume() {
        XLog.logInfo("================== View on Resume");
        m_ViewState = ViewState.ViewState_Resume;
        super.onResume();
    }

    /**
     * Reads the log setting on a new background thread. The callback also runs on that thread, not
     * on the UI or GL thread.
     */
    public void loadLogState(final Runnable callBack) {
        new Thread("load-log-state") {
            @Override
            public void run() {
                XLog.setNeedLogFromSDCardFile();

                if (callBack != null) {
                    callBack.run();
                }
            }
        }.start();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(XLog.TAG, "onAttachedToWindow");

        // Tells the application object the view is ready once it is attached, if the renderer and
        // the application object already exist.
        if (mRender != null && mRender.getmInternalGlobalApp() != null) {
            mRender.getmInternalGlobalApp().onXRReady();
        }
    }
}
