/*
 * Opens cameras, synchronously or on a HandlerThread, and tracks each resulting
 * BrisatoCameraDevice in mDeviceList with its list index as its tag. Asynchronous opens report
 * through "e_co" events: the tag on success, -1 for a negative id, -2 when opening fails. Camera
 * ids per CAMERA_TYPE come from mBrisatoManager parameters, with the back camera as fallback.
 * getCameraStatus turns gestures off and starts a CameraStatusThread that probes the camera by
 * opening and releasing it. stopPreview and stopService close every device, clear the list, and
 * stop the status threads and the worker thread.
 */
package com.brisato.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.brisato.event.BrisatoEvent;
import com.brisato.event.BrisatoEventManager;
import com.brisato.lib.vr.NVRUtils;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.listener.NVRCameraStatusListener;

import java.util.ArrayList;
import java.util.List;

public final class BrisatoCameraService extends BrisatoService {
    /**
     * Guarded by synchronizing on itself. Clearing it in stopPreview invalidates all tags
     * previously handed out.
     */
    public List<BrisatoCameraDevice> mDeviceList = new ArrayList<BrisatoCameraDevice>();
    /**
     * Runs asynchronous opens; replaced on each openCameraAsync call and quit in stopPreview.
     */
    public HandlerThread workerThread;
    public Handler mWorkHandler;
    /**
     * Created lazily by getCameraStatus.
     */
    public ArrayList<CameraStatusThread> cameraStatusThreadList;
    public BrisatoCameraService(Context context) {
        super(context);
    }
    public enum CAMERA_TYPE {
        HMD, CONTROLLER
    }

    private void printCameraSupportedPreviewSize(Camera mCamera) {
        Camera.Parameters parameters = mCamera.getParameters();
        StringBuffer previewSizeStr = new StringBuffer();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            previewSizeStr.append(size.width + "*" + size.height);
            previewSizeStr.append(".");
        }
        Log.d("ccc", "Camera Support PreviewSizes : " + previewSizeStr.toString());
    }

    /**
     * Turns gestures off and waits 180 ms before the camera is probed.
     * BrisatoCameraDevice.releaseCamera turns them back on.
     */
    private void stopGestureService() {
        BrisatoGestureService gestureService = (BrisatoGestureService) BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, getContext());
        // The 180 ms pause happens only when gestures were enabled and have just been switched
        // off.
        if (gestureService.isEnable()) {
            gestureService.setEnableGesture(false);
            try {
                Thread.sleep(180);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * 获取指定的NibiruCameraDevice
     */
    public final BrisatoCameraDevice getCameraDevice(int tag) {
        synchronized (mDeviceList) {
            // The tag is used as a list index, so a tag from before the last stopPreview throws
            // IndexOutOfBoundsException.
            return mDeviceList.get(tag);
        }
    }
    /**
     * The key is "brisato_camera_getid_" plus the ordinal: HMD gives suffix 0, CONTROLLER suffix
     * 1. A missing manager, an empty value or an unparsable value all give CAMERA_FACING_BACK. A
     * negative parsed value is returned as is.
     */
    public final int getCameraId(CAMERA_TYPE type) {
        if (mBrisatoManager == null) {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        String content = mBrisatoManager.getParameters("brisato_camera_getid_" + type.ordinal());
        if (content == null || content.isEmpty()) {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        try {
            return Integer.parseInt(content);
        } catch (Exception ex) {
            Log.e("ccc", "getCameraId failed, " + ex.getLocalizedMessage());
        }
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }
    /**
     * 获取当前摄像头的数量
     */
    public final int getCameraNum() {
        return Camera.getNumberOfCameras();
    }
    /**
     * 获取摄像头状态
     */
    public final void getCameraStatus(final int cameraID, NVRCameraStatusListener cameraCallback) {
        // Only returns here when a listener is present; with a null listener the probe runs
        // anyway.
        if (!NVRUtils.hasCamera(getContext()) && cameraCallback != null) {
            cameraCallback.cameraBusy();
            Log.w("ccc", "Not support camera !!!");
            return ;
        }
        if (cameraStatusThreadList == null) {
            cameraStatusThreadList = new ArrayList<>();
        }
        // Gestures stay off until some BrisatoCameraDevice.releaseCamera turns them back on.
        stopGestureService();
        // Once more than two threads are tracked, each call drops at most the oldest one, and only
        // if it has terminated.
        if (cameraStatusThreadList.size() > 2) {
            if (cameraStatusThreadList.get(0).getState() == Thread.State.TERMINATED) {
                cameraStatusThreadList.remove(0);
            }
            Log.w("ccc", "CameraStatusThread Count is " + cameraStatusThreadList.size() + ", take care of it !!! You have call getCameraStatus many times !!!");
        }
        CameraStatusThread cameraStatusThread = new CameraStatusThread(cameraID, cameraCallback);
        cameraStatusThreadList.add(cameraStatusThread);
        cameraStatusThread.doStart();
    }
    public final int getControllerCameraId() {
        return getCameraId(CAMERA_TYPE.CONTROLLER);
    }
    public final int getHMDCameraId() {
        return getCameraId(CAMERA_TYPE.HMD);
    }
    /**
     * 检查是否存在摄像头
     */
    public final boolean hasCamera() {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return true;
        return false;
    }
    /**
     * 同步打开指定摄像头
     */
    public final BrisatoCameraDevice openCamera(int cameraID) {
        // A negative id, as getCameraId can yield, means no camera and returns null without
        // opening.
        if (cameraID < 0) {
            return null;
        }
        BrisatoCameraDevice device = null;
        Camera c = null;
        try {
            // A failure from Camera.open is logged and leads to a null return rather than an
            // exception.
            c = Camera.open(cameraID);
            printCameraSupportedPreviewSize(c);
        } catch (Exception e) {
            e.printStackTrace();
            BrisatoVR.logError("openCamera failed !!! " + cameraID + e.getLocalizedMessage());
        }
        if (c != null) {
            device = new BrisatoCameraDevice(cameraID, this, c);
            // Adding and tagging under the same lock keeps the tag equal to the device's index.
            synchronized (mDeviceList) {
                mDeviceList.add(device);
                device.setTag(mDeviceList.size() - 1);
            }
        }
        return device;
    }
    /**
     * 打开指定类型的摄像头
     */
    public final BrisatoCameraDevice openCamera(CAMERA_TYPE cameraType) {
        // getCameraId is evaluated twice, so the parameter is read twice.
        if (getCameraId(cameraType) < 0) {
            return null;
        }
        return openCamera(getCameraId(cameraType));
    }
    /**
     * 异步打开指定摄像头
     */
    public final void openCameraAsync(int cameraId) {
        // Listeners can tell outcomes apart by sign: -1 here, -2 for a failed open, and the
        // non-negative tag on success.
        if (cameraId < 0) {
            BrisatoEventManager.getInstance().dispatchEvent(BrisatoEvent.newInstance("e_co", -1));
            return;
        }
        // Any previous worker thread is quit and joined first; quitSafely still lets already
        // queued opens run. If the join is interrupted, the fields stay set and the old thread and
        // handler are reused.
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.quitSafely();
            try {
                workerThread.join();
                workerThread = null;
                mWorkHandler = null;
            } catch (InterruptedException e) {
                BrisatoVR.logError("HandlerThread quit !!! " + e.getLocalizedMessage());
            }
        }
        if (workerThread == null) {
            workerThread = new HandlerThread("camera preview");
            workerThread.start();
        }
        if (mWorkHandler == null) {
            mWorkHandler = new Handler(workerThread.getLooper());
        }
        // The open runs on the worker thread, which stays alive afterwards until the next call or
        // stopPreview.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                //// 异步
                Camera c = null;
                try {
                    c = Camera.open(cameraId);
                    printCameraSupportedPreviewSize(c);
                } catch (Exception e) {
                    e.printStackTrace();
                    BrisatoVR.logError(e.getMessage());
                }
                if (c != null) {
                    BrisatoCameraDevice device = new BrisatoCameraDevice(cameraId, BrisatoCameraService.this, c);
                    synchronized (mDeviceList) {
                        mDeviceList.add(device);
                        device.setTag(mDeviceList.size() - 1);
                    }
                    BrisatoEvent event = BrisatoEvent.newInstance("e_co", device.getTag());
                    BrisatoEventManager.getInstance().dispatchEvent(event);
                } else {
                    BrisatoEvent event = BrisatoEvent.newInstance("e_co", -2);
                    BrisatoEventManager.getInstance().dispatchEvent(event);
                }
            }
        });
    }
    /**
     * 关闭打开的所有摄像头
     */
    public final void stopPreview() {
        synchronized (mDeviceList) {
            // Each close stops the preview, releases the camera and may re-enable gestures.
            for (BrisatoCameraDevice device : mDeviceList) {
                if (device != null) {
                    device.close();
                }
            }
            mDeviceList.clear();
        }
        if (cameraStatusThreadList != null) { // destroy
            for (CameraStatusThread thread : cameraStatusThreadList) {
                if (thread != null) {
                    try {
                        // Clearing isRun ends the probe loop after its current pass; join then
                        // waits for that.
                        thread.isRun = false;
                        thread.join();
                    } catch (Exception ex) {
                        Log.e("ccc", "cameraStatusThread.join : " + ex.getLocalizedMessage());
                    }
                }
            }
            cameraStatusThreadList.clear();
        }
        if (workerThread != null) { // destroy
            workerThread.quitSafely();
            try {
                workerThread.join();
                workerThread = null;
                mWorkHandler = null;
            } catch (InterruptedException e) {
                Log.e("ccc", "Exception!" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public final void stopService() {
        stopPreview();
    }

    /**
     * Probes the camera every 500 ms or so. The first probe runs at once because lastCheckTime
     * starts at 0. An idle result posts cameraIdle and ends the thread. The third failed probe,
     * about 1 s in, posts cameraBusy once. After the eleventh failure, about 5 s in, the thread
     * ends without a further callback.
     */
    public class CameraStatusThread extends Thread {
        public long lastCheckTime = 0;
        public boolean isRun = false;
        public int runCount = 0;
        public NVRCameraStatusListener cameraStatusListener;
        public int cameraId;
        public CameraStatusThread(int cameraId, NVRCameraStatusListener callback) {
            this.cameraStatusListener = callback;
            this.cameraId = cameraId;
        }
        /**
         * A successful open counts as idle, and the camera is released at once so the probe does
         * not hold it.
         */
        private boolean isCameraIdle() {
            boolean isIdle = true;
            Camera c = null;
            try {
                c = Camera.open(cameraId);
            } catch (Exception e) {
                isIdle = false;
                Log.e("ccc", cameraId + ".c." + e.getLocalizedMessage());
            }
            if (c != null) {
                c.release();
            }
            return isIdle;
        }
        /**
         * isRun must be set before start(); calling start() directly would leave it false and run
         * would exit immediately.
         */
        public void doStart() {
            runCount = 0;
            isRun = true;
            start();
        }
        @Override
        public void run() {
            while (isRun) {
                long currentCheckTime = System.currentTimeMillis();
                if (currentCheckTime - lastCheckTime > 500) {
                    runCount++;
                    lastCheckTime = currentCheckTime;
                    if (isCameraIdle()) {
                        if (cameraStatusListener != null) {
                            // Listener calls are posted to the main looper, so they run on the UI
                            // thread.
                            new Handler(getContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    cameraStatusListener.cameraIdle();
                                }
                            });
                        }
                        break;
                    } else {
                        if (runCount > 10) {
                            break;
                        }
                        if (runCount == 3) {
                            if (cameraStatusListener != null) {
                                new Handler(getContext().getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cameraStatusListener.cameraBusy();
                                    }
                                });
                            }
                        }
                    }
                }
            }
            isRun = false;
        }
    }
}
