/*
 * Opens one or two camera2 devices through CameraManager, tracks each camera's availability, and
 * forwards open, error and frame events to a caller's StateCallback. A HandlerThread started in
 * the constructor receives both the availability callbacks and the CameraDevice state callbacks.
 * Each open call creates a BrisatoCameraCallback for its slot (single, left or right). When the
 * device opens, it is wrapped in a BrisatoCamera2Device and added to mDeviceList. That device
 * later sends its frames back through onCameraFrameRev, which picks the slot's callback by
 * CAMERA_ID, and stopPreview closes every listed device and ends the handler thread.
 */
package com.brisato.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.brisato.lib.vr.NVRUtils;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.listener.NVRCameraStatusListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BrisatoCamera2Service  extends BrisatoService {
    /**
     * Wraps its CameraDevice in a BrisatoCamera2Device once, on the first onOpened. Disconnect and
     * error are only passed on to the caller's callback.
     */
    public class BrisatoCameraCallback extends CameraDevice.StateCallback {

        /**
         * Null until onOpened, so an error or disconnect before that reports a null device to the
         * caller.
         */
        public BrisatoCamera2Device mDevice;
        /**
         * The default is replaced by the constructor argument; it decides which onCameraFrameRev
         * slot receives this device's frames.
         */
        public BrisatoCamera2Device.CAMERA_ID mCameraId = BrisatoCamera2Device.CAMERA_ID.DEFAULT_SINGLE;;
        public BrisatoCameraCallback(BrisatoCamera2Device.StateCallback callback, BrisatoCamera2Device.CAMERA_ID cameraId){
            mCallback = callback;
            mCameraId = cameraId;
        }

        /**
         * Called by the service's onCameraFrameRev; passes the wrapped device as the sender.
         */
        public void onCameraFrameRev(ImageReader imageReader){
            if (mCallback != null)
                mCallback.onCameraFrameRev(mDevice, imageReader);
        }

        public BrisatoCamera2Device.StateCallback mCallback;
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // A repeated onOpened keeps the first wrapper and its original CameraDevice rather
            // than wrapping the new one.
            if (mDevice == null) {
                mDevice = new BrisatoCamera2Device(mCameraId, BrisatoCamera2Service.this,cameraDevice);
                // BrisatoCamera2Device does not override equals, so this check compares by
                // identity.
                if (!mDeviceList.contains(mDevice)) {
                    mDeviceList.add(mDevice);
                }
            }

            if (mCallback != null) mCallback.onCameraOpened(mDevice);
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // Only reports; the wrapper stays in mDeviceList and its CameraDevice is not closed
            // here.
            if (mCallback != null) mCallback.onCameraClosed(mDevice);
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            if (mCallback != null) mCallback.onCameraError(mDevice, i);
        }
    }

    // availability per camera id, kept up to date by availabilityCallback
    public Map<String, Boolean> cameraStateMap = new HashMap<>();
    /**
     * Set by getCameraStatus; only availability changes for this id reach nvrCameraStatusListener.
     */
    public String currentCameraId;
    public NVRCameraStatusListener nvrCameraStatusListener;
    /**
     * One callback per slot; a new open for the same slot replaces the field, so frames from an
     * earlier device in that slot go to the newer callback.
     */
    public BrisatoCameraCallback mBrisatoCameraCallback_Single,
            mBrisatoCameraCallback_Left, mBrisatoCameraCallback_Right;
    /**
     * Runs on mCameraHandler, so writes to cameraStateMap happen on the camera thread.
     */
    public CameraManager.AvailabilityCallback availabilityCallback = new CameraManager.AvailabilityCallback() {
        @Override
        public void onCameraAvailable(String cameraId) {
            cameraStateMap.put(cameraId, true);
            if (nvrCameraStatusListener != null
                    && TextUtils.equals(cameraId, currentCameraId)){
                nvrCameraStatusListener.cameraIdle();
            }
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            cameraStateMap.put(cameraId, false);
            if (nvrCameraStatusListener != null
                    && TextUtils.equals(cameraId, currentCameraId)){
                nvrCameraStatusListener.cameraBusy();
            }
        }
    };

    public BrisatoCamera2Service(Context context){
        super(context);
        // mCameraManager is already set here, because field initializers run after super(context)
        // returns and before the rest of this body; its value depends on mContext from the
        // superclass.
        if (mCameraHandlerThread == null) {
            mCameraHandlerThread = new HandlerThread("brisato_camera_thread");
            mCameraHandlerThread.start();
            mCameraHandler = new Handler(mCameraHandlerThread.getLooper());
        }

        // Availability events arrive on the camera thread until stopPreview unregisters this
        // callback.
        mCameraManager.registerAvailabilityCallback(availabilityCallback, mCameraHandler);
    }


    public final boolean hasCamera() {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return true;
        return false;
    }


    /**
     * An id never reported by availabilityCallback counts as not idle; for example, a mistyped id
     * gives false and getCameraStatus then reports busy.
     */
    public final boolean getCameraIsIdle(String cameraId) {
        if (cameraId == null || cameraStateMap == null || !cameraStateMap.containsKey(cameraId)) {
            return false;
        }
        return cameraStateMap.get(cameraId).booleanValue();
    }

    /**
     * Returns 0 when the id list cannot be read.
     */
    public final int getCameraNum() {
        int count = 0;
        try {
            String[] cameraIdList = mCameraManager.getCameraIdList();
            if (cameraIdList != null) {
                count = cameraIdList.length;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * When the device has no camera, busy is reported at once but the method continues, so the
     * listener also gets the map-based result. Gestures are disabled here and turned back on by
     * BrisatoCamera2Device.close. The id and listener are kept so later availability changes for
     * that id also notify the listener.
     */
    public final void getCameraStatus(String Id, NVRCameraStatusListener listener) {
        if (!NVRUtils.hasCamera(getContext())) {
            if (listener != null) {
                listener.cameraBusy();
            }
        }
        BrisatoGestureService brisatoGestureService = (BrisatoGestureService) BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, getContext());
        if (brisatoGestureService.isEnable()){
            brisatoGestureService.setEnableGesture(false);
        }
        currentCameraId = Id;
        nvrCameraStatusListener = listener;
        if (getCameraIsIdle(Id)) {
            if (nvrCameraStatusListener != null) nvrCameraStatusListener.cameraIdle();
        } else {
            if (nvrCameraStatusListener != null) nvrCameraStatusListener.cameraBusy();
        }
    }

    /**
     * Filled in the order devices finish opening, not the order openCamera is called, so with dual
     * cameras index 0 may be either side.
     */
    public List<BrisatoCamera2Device> mDeviceList = new ArrayList<>();
    public Handler mCameraHandler;
    public HandlerThread mCameraHandlerThread;


    /**
     * Entry point for frames from each device's ImageReader listener; it runs on the sending
     * device's background thread. A slot whose callback field is null drops the frame.
     */
    public final void onCameraFrameRev(BrisatoCamera2Device sender, ImageReader reader) {
        switch (sender.getCameraId()){
            case DEFAULT_SINGLE:
                if (mBrisatoCameraCallback_Single != null)
                    mBrisatoCameraCallback_Single.onCameraFrameRev(reader);

                break;
            case DUAL_LEFT:
                if (mBrisatoCameraCallback_Left != null)
                    mBrisatoCameraCallback_Left.onCameraFrameRev(reader);
                break;

            case DUAL_RIGHT:
                if (mBrisatoCameraCallback_Right != null)
                    mBrisatoCameraCallback_Right.onCameraFrameRev(reader);
                break;
        }
    }

    public CameraManager mCameraManager = (CameraManager) mContext.getSystemService(
            Context.CAMERA_SERVICE);

    /**
     * The index follows mDeviceList order; an index outside it throws IndexOutOfBoundsException.
     */
    public final BrisatoCamera2Device getCamera2Device(int deviceIndex){
        return mDeviceList.get(deviceIndex);
    }

    public final CameraManager getCamera2Manager(){
        return mCameraManager;
    }

    /**
     * true means the open was requested, not that the camera opened; the outcome arrives later in
     * the callback on the camera thread. A null id opens nothing but still returns true.
     */
    public final boolean openSingleCamera2(String cameraId, BrisatoCamera2Device.StateCallback callback) {
        try {
            if (cameraId != null){
                mBrisatoCameraCallback_Single = new BrisatoCameraCallback(callback, BrisatoCamera2Device.CAMERA_ID.DEFAULT_SINGLE);
                mCameraManager.openCamera(cameraId
                        ,     mBrisatoCameraCallback_Single, mCameraHandler);
            }


            return true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            BrisatoVR.logError("openCamera2 failed, " + e.getLocalizedMessage());
        }
        return false;
    }

    public final boolean openDualCamera2(String leftCameraId, String rightCameraId, BrisatoCamera2Device.StateCallback callback) {
        try {
            if (leftCameraId != null) {
                // Logs the frame-rate ranges the camera advertises, which are the values
                // setPreviewFps can choose from.
                BrisatoVR.logDebug("Left Camera Fps Range : " + Arrays.toString(mCameraManager.getCameraCharacteristics(leftCameraId).get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)));

                mBrisatoCameraCallback_Left =
                        new BrisatoCameraCallback(callback, BrisatoCamera2Device.CAMERA_ID.DUAL_LEFT);

                mCameraManager.openCamera(leftCameraId, mBrisatoCameraCallback_Left, mCameraHandler);

            }

            // An exception for the left camera skips this block, so the right camera is never
            // requested and false is returned.
            if (rightCameraId != null) {
                BrisatoVR.logDebug("Right Camera Fps Range : " + Arrays.toString(mCameraManager.getCameraCharacteristics(rightCameraId).get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)));
                mBrisatoCameraCallback_Right =
                        new BrisatoCameraCallback(callback, BrisatoCamera2Device.CAMERA_ID.DUAL_RIGHT);

                mCameraManager.openCamera(rightCameraId, mBrisatoCameraCallback_Right, mCameraHandler);

            }

            return true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            BrisatoVR.logError("openCamera2 failed, " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Unregisters first so no availability update arrives during teardown; each device close also
     * ends that device's thread and re-enables gestures. Clearing the list drops the wrappers,
     * while the slot callback fields still reference theirs, and then the camera thread is quit
     * and joined.
     */
    public final void stopPreview() {
        mCameraManager.unregisterAvailabilityCallback(availabilityCallback);
        for (BrisatoCamera2Device device: mDeviceList){
            if (device != null) device.close();
        }
        mDeviceList.clear();
        if (mCameraHandlerThread != null) {
            mCameraHandlerThread.quitSafely();
            try {
                mCameraHandlerThread.join();
                mCameraHandlerThread = null;
                mCameraHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Stopping the service is the same teardown as stopPreview.
     */
    @Override
    public final void stopService() {
        stopPreview();
    }

}
