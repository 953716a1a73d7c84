/*
 * Holds the state shared by every head tracker: a 4x4 head view matrix that starts as identity,
 * flags for pause, lock, enable and DTR mode, and a HeadInfo. Reading the pose and the lifecycle
 * hooks are left to subclasses. lockTracker and unlockTracker run under the object's monitor and
 * use delayed work posted on mMainHandler, so a lock held long enough ends in stopTracker.
 * Unlocking restarts a paused tracker and then calls the subclass reset.
 */
package com.brisato.lib.vr.tracker;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Handler;

import com.brisato.lib.vr.NVRLog;

public abstract class BaseTracker {
    public Context mContext;
    public Handler mMainHandler;
    public float[] headViewMatrix = new float[16];
    public float[] eulerAngles = new float[3];
    public boolean locked = false;
    public boolean enabled = true;
    public boolean dtrEnabled = true;
    public boolean paused = false;
    public HeadInfo headInfo;
    public MotionChangedListener motionListener;

    public long lastCheckTime = 0;

    public interface MotionChangedListener{
    }

    public BaseTracker(Context context)
    {
        // new Handler() binds to the Looper of the constructing thread, so construction must
        // happen on a thread that has one; the lock timers run there.
        mMainHandler = new Handler();
        mContext = context;
        headInfo = new HeadInfo();
        Matrix.setIdentityM(headViewMatrix, 0);
    }

    public abstract void onStart();

    public void onPause() {
    }

    public void onResume() {
    }

    public abstract void onStop();

    public abstract void reset();

    public abstract float[] getCurrentRotationMatrix(long timeNs);

    public abstract HeadInfo getHeadInfo();

    public abstract HeadInfo getHeadInfo(long timeNs);

    public void startTracker(){
        paused = false;
        NVRLog.i("Tracker on Resume");
    }

    public void stopTracker(){
        paused = true;
        NVRLog.i("Tracker on Pause");
    }

    /**
     * Sets the DTR mode.
     *
     * @param enabled true to enable DTR mode.
     */
    public void setDTRMode(boolean enabled) {
        dtrEnabled = enabled;
    }

    public void setEnable(boolean isEnable){
        enabled = isEnable;
    }

    public void setMotionChangedListener(MotionChangedListener listener){
        motionListener = listener;
    }

    /**
     * A repeat call while already locked returns at once and posts nothing. At 2000 ms, if the
     * tracker is still locked and a motionListener is set, a second 3000 ms timer starts; if it is
     * still locked after that, stopTracker is posted, about 5 s after locking.
     */
    public void lockTracker() {
        synchronized (this) {
            if (locked) {
                return;
            }

            locked = true;

            if (mMainHandler == null) {
                return;
            }

            // While still locked, stop the tracker after a further delay.
            mMainHandler.postDelayed(new Runnable() {
                public void run() {
                    if (locked && (motionListener != null)) {
                        if (mMainHandler == null) {
                            return;
                        }
                        mMainHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (locked) {
                                    if (mMainHandler == null) {
                                        return;
                                    }
                                    mMainHandler.post(new Runnable() {
                                        public void run() {
                                            stopTracker();
                                        }
                                    });
                                }
                            }
                        }, 3000);
                    }
                }
            }, 2000);

        }
    }

    /**
     * Clears locked so that pending lock timers fall through, restarts the tracker if a timer
     * already paused it, and then calls the subclass reset, all under the monitor that lockTracker
     * uses.
     */
    public void unlockTracker() {
        synchronized (this) {
            if (!locked) {
                return;
            }
            locked = false;
            if (paused) {
                startTracker();
            }
            reset();
        }
    }

    public void handleMotionChanged()
    {
        if (!dtrEnabled){return;}
        float[] viewMatrix = getCurrentRotationMatrix(0);
        HeadInfo info = headInfo;
        if (info == null){return;}
        float[] euler = new float[3];
        getEulerAngles(viewMatrix,euler,0);
        lastCheckTime = System.currentTimeMillis();
    }

    /**
     * Reads entries 0, 1, 2, 4, 5, 6 and 10, so matrix needs at least 11 entries. Writes pitch,
     * roll and heading, each in radians and negated, to output[offset..offset+2].
     */
    public void getEulerAngles(float[] matrix, float[] output, int offset)
    {
        if (offset + 3 > output.length) {
            throw new IllegalArgumentException(
                    "Not enough space to write the result");
        }

        float sy = (float)Math.asin(matrix[6]);
        double cy = Math.sqrt(1.0f - (matrix[6] * matrix[6]));

        float heading;
        float roll;
        float pitch;

        // cy drops below 0.01 once |matrix[6]| exceeds about 0.99995, which is pitch near ±90°;
        // there, roll is fixed at 0 and heading comes from entries 0 and 1. For identity,
        // matrix[6]=0 and cy=1, so all outputs are zero.
        if (cy >= 0.01f)
        {
            roll = (float) Math.atan2(-matrix[2], matrix[10]);
            heading = (float) Math.atan2(-matrix[4], matrix[5]);
        }
        else
        {
            roll = 0;
            heading = (float) Math.atan2(matrix[1], matrix[0]);
        }

        pitch = sy;

        output[offset+0] = -pitch;
        output[offset+1] = -roll;
        output[offset+2] = -heading;
    }

    /**
     * Updates the head info with the default head view matrix (identity).
     *
     * @return The head info holding the default head view.
     */
    public HeadInfo getDefaultHeadInfo() {
        // Pushes headViewMatrix, which is identity unless a caller changed the public array, into
        // headInfo; headInfo must be non-null here.
        float[] rotationMatrix = headViewMatrix;
        HeadInfo info = headInfo;
        info.updateHeadView(rotationMatrix);
        return info;
    }
}
