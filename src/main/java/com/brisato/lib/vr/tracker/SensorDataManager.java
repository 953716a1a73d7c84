/*
 * Owns the Android sensor subscription that feeds head tracking. resume installs one listener for
 * a set of sensors chosen by sensorType and delivers their events on a dedicated handler thread;
 * pause unregisters the listener and stops that thread. registerListener adds a single gyroscope,
 * accelerometer or magnetometer stream to the listener that resume installed, so it only registers
 * anything after resume. The listener, thread and handler are shared fields that resume replaces
 * and pause clears, so the two calls should alternate.
 */
package com.brisato.lib.vr.tracker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.text.StringUtil;
import com.brisato.lib.vr.NVRLog;
import com.brisato.lib.vr.BrisatoVR;

public class SensorDataManager {

    /**
     * instance
     */
    public SensorManager mSensorManager;

    /**
     * Set by resume and cleared by pause; registerListener only acts while this is non-null.
     */
    public SensorEventListener sensorListener;

    /**
     * Worker thread whose looper receives every sensor callback; a new one is created on each
     * resume.
     */
    public HandlerThread mWorkThread;

    public Handler mWorkHandler;

    /**
     * sensorType
     */
    public int sensorType = 102;

    /**
     * Only stores the selection code that resume later reads; no sensor is registered here.
     */
    public SensorDataManager(Context context, int sensorType) {
        this.sensorType = sensorType;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public SensorManager getSensorManager() {
        return mSensorManager;
    }

    /**
     * Unregisters first so no more events are queued, then quits the thread and joins it, which
     * blocks the caller until pending callbacks finish; the elapsed time is logged, with a warning
     * past 200 ms.
     */
    public void pause() {
        Log.i(NVRLog.LOG_TAG, "sensor manager on pause begin." + java.lang.Thread.currentThread().getName());
        long st = System.currentTimeMillis();
        if (sensorListener != null) {
            mSensorManager.unregisterListener(sensorListener);
            sensorListener = null;
        }
        
        if (mWorkThread != null) {
            mWorkThread.quitSafely();
            try {
                mWorkThread.join();
                mWorkThread = null;
                mWorkHandler = null;
            } catch (InterruptedException e) {
                // When interrupted, the thread and handler fields keep their values, and a later
                // resume quits that thread again if it is still alive.
                BrisatoVR.logError("HandlerThread quit !!! " + e.getLocalizedMessage());
            }
        }
        
        long et = System.currentTimeMillis();
        long ct = (et - st);
        Log.i(NVRLog.LOG_TAG, "sensor manager on pause end, cousume time is " + ct + "");
        if (ct > 200) {
            Log.w(NVRLog.LOG_TAG, "[Warning] >>>>>> Why Sensor Pause ConsumeTime > 200ms , Please Check It !!!");
        }
    }

    /**
     * Delegates with a delay of 0.
     */
    public void registerListener(int sType) {
        registerListener(sType, 0);
    }

    /**
     * Acts only when sType differs from the current sensorType, a listener exists and the manager
     * is set; otherwise it logs a failure. For example, with sensorType 102 and a listener, sType
     * 200 adds the gyroscope, while sType 102 or a missing listener reaches the log. The sampling
     * period passed is always 0, the fastest rate; delay appears only in the log.
     */
    public void registerListener(int sType, int delay) {
        if (sensorType != sType && sensorListener != null && mSensorManager != null) {
            // 200: TYPE_GYROSCOPE; 201: TYPE_ACCELEROMETER; 202: TYPE_MAGNETIC_FIELD

            if (sType == 200) {
                boolean res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 0, mWorkHandler);
                Log.i(NVRLog.LOG_TAG, "d_0_sensor manager registerListener TYPE_GYROSCOPE : " + res + "," + delay);
                return;
            }

            if (sType == 201) {
                boolean res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0, mWorkHandler);
                Log.i(NVRLog.LOG_TAG, "d_1_sensor manager registerListener TYPE_ACCELEROMETER : " + res + "," + delay);
                return;
            }

            if (sType == 202) {
                boolean res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 0, mWorkHandler);
                Log.i(NVRLog.LOG_TAG, "d_2_sensor manager registerListener TYPE_MAGNETIC_FIELD : " + res + "," + delay);
            }
            // Any sType other than 200, 201 or 202 ends here without registering or logging.
            return;
        }
        StringUtil.appendAndLog(new StringBuilder("sensor manager registerListener failed, sType=").append(sType).append(", mType="),
                sensorType, "");
    }

    public void resume(SensorEventListener listener) {
        resume(listener, 0);
    }

    public void resume(SensorEventListener listener, int delay) {
        // A null listener leaves the current listener and thread untouched.
        if (listener == null) {
            return;
        }
        // Unregistering the previous listener keeps a repeated resume from leaving the old
        // listener subscribed.
        if (sensorListener != null) {
            mSensorManager.unregisterListener(sensorListener);
        }
        sensorListener = listener;
        // The old live thread is asked to quit but is not joined, so it may still be finishing
        // while the new one starts.
        if (mWorkThread != null && mWorkThread.isAlive()) {
            Log.w(NVRLog.LOG_TAG, "already has sensor");
            mWorkThread.quitSafely();
        }
        Log.i(NVRLog.LOG_TAG, "sensor manager on resume: " + sensorType + "," + delay);

        // start a new thread for sensors
        mWorkThread = new HandlerThread("thread-sensor-data");
        // The thread must be started before getLooper, which waits for its looper; the handler
        // then routes callbacks onto that thread.
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        
        boolean res = false;
        StringBuffer buffer = new StringBuffer("sensor manager registerListener ");
        if (sensorListener != null) {
            // Code 104 matches this first branch, so the uncalibrated branch below is reached only
            // for 103; 104 also gets the rotation vector in the next check.
            if (sensorType == 102 ||
                    sensorType == 104) {
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 0, mWorkHandler);
                buffer.append(" TYPE_GYROSCOPE : " + res);
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0, mWorkHandler);
                buffer.append(" ,TYPE_ACCELEROMETER : " + res);
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 0, mWorkHandler);
                buffer.append(" ,TYPE_MAGNETIC_FIELD : " + res);
            } else if (sensorType == 103 ||
                    sensorType == 104) {
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED), 0, mWorkHandler);
                buffer.append(" TYPE_GYROSCOPE_UNCALIBRATED : " + res);
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0, mWorkHandler);
                buffer.append(" ,TYPE_ACCELEROMETER : " + res);
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED), 0, mWorkHandler);
                buffer.append(" ,TYPE_MAGNETIC_FIELD_UNCALIBRATED : " + res);
            }

            if (sensorType == 101 ||
                    sensorType == 104) {
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), 0, mWorkHandler);
                buffer.append(" TYPE_ROTATION_VECTOR : " + res);
            }
            // Codes 200 to 202 register one sensor each; a code matched by no check here or above
            // registers nothing, and res stays false.
            if (sensorType == 200) {
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 0, mWorkHandler);
                buffer.append(" TYPE_GYROSCOPE_0 : " + res);
            } else if (sensorType == 201) {
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0, mWorkHandler);
                buffer.append(" TYPE_ACCELEROMETER_1 : " + res);
            } else if (sensorType == 202) {
                res = mSensorManager.registerListener(sensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 0, mWorkHandler);
                buffer.append(" TYPE_MAGNETIC_FIELD_2 : " + res);
            }
        }
        // res holds only the result of the last registration attempt, not of all of them.
        buffer.append(", RES " + res);
        Log.i("ccc", buffer.toString());
    }
}
