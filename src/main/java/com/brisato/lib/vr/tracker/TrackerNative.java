/*
 * Feeds Android sensor events into a native tracking service, identified by nativeHandle, and
 * reads head pose back as 16-float matrices for HeadInfo and per-eye views. Events arrive through
 * onSensorChanged or reportData. Each goes to the native service first, and copies are then
 * rebroadcast to registered listeners on mHandler. The service is created by the three-argument
 * constructor or by initAPI, each of which loads nvr_tracker first. Until then nativeHandle stays
 * 0, and the lifecycle hooks, reset, pose reads and onSensorChanged skip their native calls.
 */
package com.brisato.lib.vr.tracker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;

import com.brisato.lib.vr.NVRLog;
import com.brisato.lib.vr.Platform;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class TrackerNative extends BaseTracker implements SensorEventListener{
    public final static int SYSTEM = 0;
    public final static int NINEAXIS = 1;

    public int type = SYSTEM;
    public long nativeHandle = 0;
    public SensorDataManager sensorDataManager;
    public ArrayList<SensorEventListener> sensorEventListeners = new ArrayList<SensorEventListener>();
    public  Handler mHandler;
    public  final static int ALG_MODE_6 = 6;
    public  final static int ALG_MODE_9 = 9;

    /**
     * Runs on the sensor callback path and returns early when there are no listeners or no
     * mHandler. Only the two-argument constructor with SYSTEM creates mHandler, unless the field
     * is set from outside.
     */
    private void notitySensorChanged(final SensorEvent event){
        if (sensorEventListeners.size() == 0){
            return;
        }
        if (mHandler == null){
            return;
        }
        // Android may reuse a SensorEvent after onSensorChanged returns, so the posted runnable
        // hands listeners a copy taken now.
        final SensorEvent copy = copyEvent(event);

        mHandler.post(new Runnable() {
            public void run() {
                synchronized (sensorEventListeners) {
                    for (SensorEventListener l : sensorEventListeners){
                        l.onSensorChanged(copy);
                    }
                }
            }
        });

    }

    /**
     * SensorEvent has no public constructor, so reflection calls its int constructor to size
     * values. The values are copied element by element and the other fields by reference; any
     * failure returns the original event uncopied.
     */
    private static SensorEvent copyEvent(SensorEvent event){
        try {
            Constructor<SensorEvent> c = SensorEvent.class.getDeclaredConstructor(int.class);
            c.setAccessible(true);
            SensorEvent copy = c.newInstance(event.values.length);
            System.arraycopy(event.values, 0, copy.values, 0, event.values.length);
            copy.sensor = event.sensor;
            copy.accuracy = event.accuracy;
            copy.timestamp = event.timestamp;
            return copy;
        } catch (Exception e) {
            return event;
        }
    }

    private void notityAccuracyChanged(final Sensor sensor, final int accuracy){
        if (sensorEventListeners.size() == 0){
            return;
        }
        if (mHandler == null){
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (sensorEventListeners) {
                    for (SensorEventListener l : sensorEventListeners){
                        l.onAccuracyChanged(sensor,accuracy);
                    }
                }
            }
        });
    }

    /**
     * Duplicates are ignored, so each listener is called once per event.
     */
    public void registerSensorEventListener(SensorEventListener listener){
        if ( sensorEventListeners.contains(listener) ){
            return;
        }
        sensorEventListeners.add(listener);
    }

    public void unRegisterSensorEventListener(SensorEventListener listener){
        if ( sensorEventListeners.contains(listener) ){
            sensorEventListeners.remove(listener);
        }
    }

    private native long getNativeService(int[] args);
    private native void destoryService(long nativeProviderService);
    private native int getVersion(long nativeService);
    private native float[] getQuat(long nativeService, long timeNs);
    private native boolean getHeadInfoNative(long nativeService,long timeNs,float[] pose6DOF);
    private native float[] getHeadInfoNative(long nativeService, long timeNs);
    private native void setLog(int enable);
    private native void onRevEvent(long nativeService, int type, long timestamp, int accuracy, float[] values);
    private native void resetNative(long nativeService);
    private native void startSensorNative(long nativeService);
    private native void stopSensorNative(long nativeService);
    private native void onPause(long nativeService);
    private native void onResume(long nativeService);
    private native void setAlgMode(long nativeService, int mode);

    /**
     * With SYSTEM this creates the sensor source and the rebroadcast handler but no native
     * service, so nativeHandle stays 0 until initAPI is called. Other types get neither.
     */
    public TrackerNative(Context context, int type){
        super(context);
        this.type = type;
        if (type == SYSTEM){
            sensorDataManager = new SensorDataManager(context,102);
            mHandler = new Handler();
        }
    }

    /**
     * Loads the library and creates the service with {type, SYSTEM, platform id}. If loading
     * fails, it logs and returns with nativeHandle 0. No mHandler is created here.
     */
    public TrackerNative(Context context, int type, Platform platform){
        super(context);
        sensorDataManager = new SensorDataManager(context,type);
        try {
            System.loadLibrary("nvr_tracker");
        }catch (Throwable e){
            e.printStackTrace();
            Log.e("Tracker","can not find lib: nvr_tracker");
            return;
        }
        nativeHandle = getNativeService(new int[]{type,SYSTEM, platform.getPlatform()});
        int version = getVersion(nativeHandle);
        Log.i(NVRLog.LOG_TAG, ">>>> Load Brisato Tracker Lib >> Version: " + version);
        setLog(true);
    }

    /**
     * Returns false if the library fails to load. Otherwise it creates the service with fixed
     * arguments, selects algorithm mode 6 (equal to ALG_MODE_6) and returns true.
     */
    public boolean initAPI() {
        try {
            System.loadLibrary("nvr_tracker");
            Log.e("nvr-tracker","load lib nvr tracker success");
        } catch (Throwable e) {
            Log.e("nvr-tracker","can not link nvr tracker");
            return false;
        }
        nativeHandle = getNativeService(new int[] {102,SYSTEM,0});
        int version = getVersion(nativeHandle);
        Log.i(NVRLog.LOG_TAG, ">>>> Load Brisato Tracker Lib >> Version: " + version + ",nativeService: " + nativeHandle);
        setAlgMode(nativeHandle, 6);
        return true;
    }


    /**
     * The base call clears paused before sensors resume; resume(this) makes this object the
     * receiver of sensor events.
     */
    public void startTracker(){
        super.startTracker();
        if (sensorDataManager != null){
            sensorDataManager.resume(this);
        }
        if (nativeHandle != 0){
            startSensorNative(nativeHandle);
        }
    }

    public void stopTracker(){
        super.stopTracker();
        if (sensorDataManager != null){
            sensorDataManager.pause();
        }
        if (nativeHandle != 0){
            stopSensorNative(nativeHandle);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

        super.onPause();
        if (sensorDataManager != null){
            sensorDataManager.pause();
        }

        if (nativeHandle != 0){
            onPause(nativeHandle);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        if (sensorDataManager != null){
            sensorDataManager.resume(this);
        }

        if (nativeHandle != 0){
            onResume(nativeHandle);
        }
    }

    @Override
    public void onStop() {

    }

    /**
     * Without a native service this returns a new all-zero array, not identity.
     */
    public float[] getCurrentRotationMatrix(long timeNs){
        if (nativeHandle == 0){
            return new float[16];
        }
        return getHeadInfoNative(nativeHandle, timeNs);
    }

    @Override
    public void reset() {
        if (nativeHandle != 0){
            resetNative(nativeHandle);
        }
    }

    public HeadInfo getHeadInfo(){
        return getHeadInfo(0);
    }

    @Override
    public HeadInfo getHeadInfo(long timeNs) {

        if (headInfo == null){
            headInfo = new HeadInfo();
        }
        // While the tracker is locked the native pose is not read, so headInfo keeps the last pose
        // from before the lock.
        if ((nativeHandle != 0) && !locked ){
            float[] hv =  getCurrentRotationMatrix(timeNs);
            headInfo.updateHeadView(hv);
        }

        return headInfo;
    }

    /**
     * Eye 1 and eye 2 get +0.0305 and -0.0305 on x, 0.061 apart, and any other value gets no
     * shift. The result is head view times that translation, so the shift is applied to a point
     * before the head view.
     */
    public float[] getEyeView(int eye){
        float[] eyeView = new float[16];
        float offset;
        Matrix.setIdentityM(eyeView, 0);
        // eye 1 shifts the view one way, eye 2 the other
        if (eye == 1){
            offset = 0.0305f;
            Matrix.translateM(eyeView, 0, offset, 0.0f, 0.0f);
        }else if (eye == 2){
            offset = -0.0305f;
            Matrix.translateM(eyeView, 0, offset, 0.0f, 0.0f);
        }
        if (headInfo == null){
            // 40,000,000 ns is 40 ms.
            getHeadInfo(40000000);
        }
        float[] hv = headInfo.getHeadViewInternal();
        Matrix.multiplyMM(eyeView, 0, hv, 0, eyeView, 0);
        return eyeView;
    }

    public void setLog(boolean enable){
        setLog(enable ? 1: 0);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (nativeHandle != 0){
            onRevEvent(nativeHandle,event.sensor.getType(), event.timestamp, event.accuracy, event.values);
            notitySensorChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        notityAccuracyChanged(sensor,accuracy);
    }

    /**
     * Injects one accelerometer, one gyroscope and one magnetometer sample, in that order, sharing
     * a single System.nanoTime timestamp and accuracy 0.
     */
    public void reportData(float[] accData,float[] gyroData,float[] magData){
        long timestamp = System.nanoTime();;
        onRevEvent(nativeHandle, Sensor.TYPE_ACCELEROMETER, timestamp, 0, accData);
        onRevEvent(nativeHandle, Sensor.TYPE_GYROSCOPE, timestamp, 0, gyroData);
        onRevEvent(nativeHandle, Sensor.TYPE_MAGNETIC_FIELD, timestamp, 0, magData);
    }

    /**
     * Passes 20,000,000 ns (20 ms) as the time argument and returns the native array.
     */
    public float[] getQuatNative(){
        return getQuat(nativeHandle, 20000000);
    }
}
