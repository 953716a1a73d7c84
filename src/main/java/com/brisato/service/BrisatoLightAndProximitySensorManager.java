/*
 * Sends light and proximity sensor readings to one listener each, delivering the callbacks on a
 * background HandlerThread that both sensors share. Either register method starts the thread when
 * there is no live one with a handler. Each unregister method removes its own listener and quits
 * the thread only when neither listener remains.
 */
package com.brisato.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

public class BrisatoLightAndProximitySensorManager {

    /**
     * This handler is bound to mWorkThread's looper. It is null after the last unregister, and
     * that null tells the register methods to build a new thread.
     */
    public Handler mWorkHandler;

    public SensorManager mSensorManager;
    public Sensor mLightSensor;
    public Sensor mProximitySensor;

    public SensorEventListener mLightListener;
    public SensorEventListener mProximityListener;

    public HandlerThread mWorkThread;

    public BrisatoLightAndProximitySensorManager(Context context) {
        mSensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        // 5 = light sensor, 8 = proximity sensor.
        mLightSensor = mSensorManager.getDefaultSensor(5);
        // getDefaultSensor returns null on a device that lacks the sensor type.
        mProximitySensor = mSensorManager.getDefaultSensor(8);
    }

    /**
     * 注册光感事件监听器。
     *
     * @param l {@link SensorEventListener}
     */
    public void registerLightListener(SensorEventListener l) {
        // A null listener is ignored, and any previously stored light listener stays in place.
        if (l == null) {
            return;
        }
        mLightListener = l;
        // A thread quit by an unregister call stays non-null and may still be briefly alive, but its
        // handler is cleared, so this check starts a new one. Both sensors share this thread and handler.
        if ((mWorkThread == null) || (mWorkHandler == null) || !mWorkThread.isAlive()) {
            mWorkThread = new HandlerThread("thread-light_proximity_sensor");
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
        // Passing the handler makes the sensor callbacks run on the work thread instead of the
        // caller's thread.
        mSensorManager.registerListener(mLightListener, mLightSensor,
                SensorManager.SENSOR_DELAY_NORMAL, mWorkHandler);
    }

    /**
     * 注册近感事件监听器。
     *
     * @param l {@link SensorEventListener}
     */
    public void registerProximityListener(SensorEventListener l) {
        if (l == null) {
            return;
        }
        mProximityListener = l;
        // Whichever register call comes first creates the thread, and the other one reuses it.
        if ((mWorkThread == null) || (mWorkHandler == null) || !mWorkThread.isAlive()) {
            mWorkThread = new HandlerThread("thread-light_proximity_sensor");
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
        mSensorManager.registerListener(mProximityListener, mProximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL, mWorkHandler);
    }

    /**
     * 反注册光感事件监听器。
     */
    public void unregisterLightListener() {
        // If no light listener is stored, nothing is unregistered, but the shutdown check below
        // still runs.
        if (mLightListener != null) {
            mSensorManager.unregisterListener(mLightListener, mLightSensor);
            mLightListener = null;
        }
        // For example, with both listeners registered, removing light leaves the thread running
        // for proximity, and removing proximity afterwards quits it. quitSafely lets messages
        // already due be handled before the looper stops.
        if (mLightListener == null && mProximityListener == null) {
            if (mWorkThread != null) {
                mWorkThread.quitSafely();
                mWorkHandler = null;
            }
        }
    }

    /**
     * 反注册近感事件监听器。
     */
    public void unregisterProximityListener() {
        if (mProximityListener != null) {
            mSensorManager
                    .unregisterListener(mProximityListener, mProximitySensor);
            mProximityListener = null;
        }
        // This is the same rule as light: the shared thread ends only once both listeners are
        // cleared.
        if (mLightListener == null && mProximityListener == null) {
            if (mWorkThread != null) {
                mWorkThread.quitSafely();
                mWorkHandler = null;
            }
        }
    }
}
