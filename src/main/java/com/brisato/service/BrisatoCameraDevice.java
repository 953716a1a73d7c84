/*
 * Wraps one opened android.hardware.Camera together with the service that created it and a numeric
 * tag the service assigns. Preview size can be chosen two ways: chooseOptimalSize finds the
 * smallest supported size that covers the requested box, and getBestPreViewSize prefers 1280x720.
 * Every startPreview overload ends in the three-argument version. That version applies parameters
 * and zoom, attaches a buffered frame callback, binds the texture, dispatches an "e_cpr" event
 * with the applied preview size, and only then starts the preview. close runs stopPreview, which
 * dispatches "e_cps", before releaseCamera nulls mCamera and re-enables gestures when the gesture
 * service reports itself enabled.
 */
package com.brisato.service;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.brisato.event.BrisatoEvent;
import com.brisato.event.BrisatoEventManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BrisatoCameraDevice {
    /**
     * Set to null by releaseCamera; the methods that check it log or return early afterwards.
     */
    public Camera mCamera;
    /**
     * The default of -1 means no zoom is applied, because startPreview only writes zoom values
     * above zero into the parameters.
     */
    public int cameraZoom = -1;
    //当前使用的Camera ID
    public int usingCameraId = 0;
    /**
     * Lower bound for the minimum side length used by chooseOptimalSize.
     */
    public static final int MINIMUM_PREVIEW_SIZE = 320;
    public static final float[] OBJECT_RECOGNITION_DESIRED_PREVIEW_SIZE = {640.0f, 480.0f};
    public BrisatoCameraService brisatoCameraService;
    /**
     * Index of this device in the service's mDeviceList at the moment it was added; assigned by
     * the service.
     */
    public int tag;
    /**
     * Texture last bound by startPreview; stopPreview resets it to null.
     */
    public SurfaceTexture mPreviewTexture;
    public BrisatoCameraDevice(int cameraId, BrisatoCameraService service, Camera camera) {
        usingCameraId = cameraId;
        mCamera = camera;
        this.brisatoCameraService = service;
    }
    /**
     * Sizes each buffer as one frame of the currently applied preview size and format, for example
     * 640x480 at 12 bits per pixel gives 640*480*12/8 = 460800 bytes. It therefore has to run
     * after the preview size is set. In with-buffer mode, frames are only delivered into queued
     * buffers, so five are queued up front.
     */
    private void setPreviewCallback(Camera.PreviewCallback callback) {
        Camera.Parameters parameters = mCamera.getParameters();
        int width = parameters.getPreviewSize().width;
        int height = parameters.getPreviewSize().height;
        int format = parameters.getPreviewFormat();
        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(format, pixelFormat);
        int size = width * height * pixelFormat.bitsPerPixel / 8;
        Log.i("ccc", "Camera buffers will be " + width + "x" + height + "@" + pixelFormat.bitsPerPixel + "bpp, " + size + "bytes.");

        mCamera.setPreviewCallbackWithBuffer(callback);
        for (int i = 0; i < 5; ++i) {
            mCamera.addCallbackBuffer(new byte[size]);
        }
    }
    /**
     * minSize is max(min(width, height), 320). For a 640x480 request it is 480, and an exact
     * 640x480 entry returns desiredSize itself. For 800x600 with choices 1280x720, 640x480 and
     * 320x240, only 1280x720 has both sides at least 600, so it is returned. When nothing is big
     * enough, the first choice is returned.
     */
    public Camera.Size chooseOptimalSize(Camera camera, Camera.Size[] choices, final int width, final int height) {
        final int minSize = Math.max(Math.min(width, height), MINIMUM_PREVIEW_SIZE);
        // Built through the camera so that equals, which compares width and height, can match
        // entries of choices.
        final Camera.Size desiredSize = camera.new Size(width, height);

        //// Collect the supported resolutions that are at least as big as the preview Surface
        boolean exactSizeFound = false;
        final List<Camera.Size> bigEnough = new ArrayList<Camera.Size>();
        final List<Camera.Size> tooSmall = new ArrayList<Camera.Size>();

        StringBuffer ValidPrevieSizeStr = new StringBuffer();
        StringBuffer InValidPrevieSizeStr = new StringBuffer();
        // Every option goes into exactly one of the two lists; tooSmall is only used for logging.
        for (final Camera.Size option : choices) {
            if (option.equals(desiredSize)) {
                //// Set the size but don't return yet so that remaining sizes will still be logged.
                exactSizeFound = true;
            }
            if (option.height >= minSize && option.width >= minSize) {
                bigEnough.add(option);
                ValidPrevieSizeStr.append(option.width + "*" + option.height + ".");
            } else {
                tooSmall.add(option);
                InValidPrevieSizeStr.append(option.width + "*" + option.height + ".");
            }
        }
        Log.i("ccc", "Desired size: " + desiredSize.width + "*" + desiredSize.height + ", min size: " + minSize + "x" + minSize);
        Log.i("ccc", "Valid preview sizes: [" + ValidPrevieSizeStr.toString() + "]");
        Log.i("ccc", "Rejected preview sizes: [" + InValidPrevieSizeStr.toString() + "]");
        if (exactSizeFound) {
            Log.i("ccc", "Exact size match found." + desiredSize.width + "*" + desiredSize.height);
            return desiredSize;
        }

        //// Pick the smallest of those, assuming we found any
        if (bigEnough.size() > 0) {
            // CompareSizesByArea makes this the smallest-area size among those that cover minSize
            // on both sides.
            final Camera.Size chosenSize = Collections.min(bigEnough, new CompareSizesByArea());
            Log.i("ccc", "Chosen size: " + chosenSize.width + "x" + chosenSize.height);
            return chosenSize;
        } else {
            Log.i("ccc", "Couldn't find any suitable preview size");
            return choices[0];
        }
    }
    /**
     * 关闭当前的Camera
     */
    public void close() {
        // The order matters: releaseCamera nulls mCamera and stopPreview does nothing on a null
        // camera, so reversing the calls would skip stopping the preview and the "e_cps" event.
        stopPreview();
        releaseCamera();
    }
    /**
     * Autofocus is only requested when FOCUS_MODE_AUTO is listed as supported; otherwise the
     * current and supported modes are logged and nothing happens.
     */
    public void doAutoFocus() {
        if (mCamera != null) {
            List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
            if (!focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                Log.e("ccc", "doAutoFocus failed, camera not support auto focus !" + mCamera.getParameters().getFocusMode() + ", SupportedFocusModes: " + Arrays.toString(focusModes.toArray()));
                return;
            }
            // 自动对焦
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.d("ccc", "onAutoFocus." + success);
                }
            });
        } else {
            Log.e("ccc", "doAutoFocus failed, camera is null !");
        }
    }
    public static final int BEST_PREVIEW_WIDTH = 1280;
    public static final int BEST_PREVIEW_HEIGHT = 720;
    /**
     * 获取相机最佳的预览大小
     * STEP 1: 优先选择1280*720
     * STEP 2: 否则选择第一个宽度为1280的尺寸,或宽度大于1280且高度=720的尺寸
     * STEP 3: 其他情况保持1280*720
     *
     * @return [0]=width, [1]=height
     */
    public int[] getBestPreViewSize() {
        // Get Camera Support PreviewSizes
        Camera.Parameters param = mCamera.getParameters();
        StringBuffer previewSupportSize = new StringBuffer();
        List<Camera.Size> supportSizeList = param.getSupportedPreviewSizes();
        // The iterator is taken before the logging loop, but the for-each uses its own iterator,
        // so step 1 below still walks the whole list.
        Iterator<Camera.Size> iterator = supportSizeList.iterator();
        for (Camera.Size size : supportSizeList) {
            previewSupportSize.append(size.width + "*" + size.height);
            previewSupportSize.append(".");
        }
        boolean findExactSize = false;
        // Kept as the result when neither step matches, even if the camera does not list 1280x720.
        int previewSize[] = new int[]{BEST_PREVIEW_WIDTH, BEST_PREVIEW_HEIGHT};
        // STEP 1: 优先选择1280*720
        while(iterator.hasNext()) {
            Camera.Size size = iterator.next();
            if(size.width == BEST_PREVIEW_WIDTH && size.height == BEST_PREVIEW_HEIGHT) {
                findExactSize = true;
                previewSize[0] = size.width;
                previewSize[1] = size.height;
                break;
            }
        }
        if (!findExactSize) {
            // STEP 2: 宽度为1280,或宽度大于1280且高度=720
            for (Camera.Size size : supportSizeList) {
                if(size.width == BEST_PREVIEW_WIDTH) {
                    findExactSize = true;
                    previewSize[0] = size.width;
                    previewSize[1] = size.height;
                    break;
                } else if (size.width > BEST_PREVIEW_WIDTH && size.height == BEST_PREVIEW_HEIGHT) {
                    previewSize[0] = size.width;
                    previewSize[1] = size.height;
                    break;
                }
            }
        }
        Log.d("ccc", previewSize[0] + "X" + previewSize[1] + ", camera support size : " + previewSupportSize.toString());
        return previewSize;
    }
    public Camera getCamera() {
        return mCamera;
    }
    /**
     * Each supported size is copied into a new Size from mCamera before delegating to
     * chooseOptimalSize; mCamera must be non-null here.
     */
    public Camera.Size getOptimalSize(int width, int height) {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        Camera.Size[] sSizeFloat = new Camera.Size[sizeList.size()];
        int i = 0;
        for (Camera.Size size : sizeList) {
            sSizeFloat[i] = mCamera.new Size(size.width, size.height);
            i++;
        }
        Camera.Size OptimalSize = chooseOptimalSize(mCamera, sSizeFloat, width, height);
        return OptimalSize;
    }
    /**
     * 获取相机支持的预览大小
     */
    public List<Camera.Size> getSupportSizeList() {
        // Returns null once the camera has been released.
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getSupportedPreviewSizes();
    }
    public SurfaceTexture getSurfaceTexture() {
        return mPreviewTexture;
    }
    public int getTag() {
        return tag;
    }
    /**
     * Runs the gesture step even when the camera was already released. It pairs with the service's
     * stopGestureService, which turns gestures off before camera status probing.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        BrisatoGestureService gestureService = (BrisatoGestureService) BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, brisatoCameraService.getContext());
        if (gestureService.isEnable()) {
            gestureService.setEnableGesture(true);
        }
    }
    public void setCameraZoom(int zoom) {
        cameraZoom = zoom;
    }
    /**
     * Applied to the camera immediately, not deferred to startPreview.
     */
    public void setPreviewSize(int w, int h) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(w, h);
        mCamera.setParameters(parameters);
    }
    public void setTag(int tag) {
        this.tag = tag;
    }
    public boolean startPreview(SurfaceTexture texture) {
        // With null parameters the camera's current settings, including zoom, are left as they
        // are.
        return startPreview(texture, (Camera.Parameters) null, null);
    }
    public boolean startPreview(SurfaceTexture texture, int width, int height) {
        if (mCamera == null) {
            Log.e("ccc", "Camera Open failed !!!");
            return false;
        }
        final Camera.Parameters parameters = mCamera.getParameters();
        // The optimal size is computed from the camera's supported sizes and written into the
        // parameters fetched above, which startPreview then applies.
        Camera.Size optimalSize = getOptimalSize(width, height);
        parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        return startPreview(texture, parameters, null);
    }
    /**
     * Returns false when the camera is released or setPreviewTexture throws IOException.
     * Parameters are applied first so the callback buffers are sized for the new preview size, and
     * startPreview comes last after everything is bound.
     */
    public boolean startPreview(SurfaceTexture mPreviewTexture, Camera.Parameters parameters, Camera.PreviewCallback previewCallback) {
        if (mCamera == null) {
            Log.e("ccc", "Camera Open failed !!!");
            return false;
        }
        try {
            if (parameters != null) {
                if (cameraZoom > 0) {
                    // With a max zoom of 30, a cameraZoom of 40 becomes 29, while 30 is kept as 30
                    // because it is not greater than the max.
                    parameters.setZoom(cameraZoom > parameters.getMaxZoom() ? parameters.getMaxZoom() - 1 : cameraZoom);
                }
                mCamera.setParameters(parameters);
            }
            if (previewCallback != null) {
                setPreviewCallback(previewCallback);
            }
            // A null texture leaves any previously bound texture and the field unchanged.
            if (mPreviewTexture != null) {
                mCamera.setPreviewTexture(mPreviewTexture);
                this.mPreviewTexture = mPreviewTexture;
            }
            // Read back from the camera so the event reports the size actually in effect, not the
            // requested one.
            Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            BrisatoEvent event01 = new BrisatoEvent("e_cpr");
            event01.setObjData("preview_size", previewSize.width + "," + previewSize.height);
            BrisatoEventManager.getInstance().dispatchEvent(event01);

            Log.d("ccc", "CameraDevice: preview.w." + previewSize.width
                            + ".h."
                    + previewSize.height
                            + ".zoom."
                    + mCamera.getParameters().getZoom()
                            + ".max."
                    + mCamera.getParameters().getMaxZoom()
                            + ",fps."
                    + Arrays.toString(mCamera.getParameters().getSupportedPreviewFrameRates().toArray())
                            + ".frameRate."
                    + mCamera.getParameters().getPreviewFrameRate() 
                            + ".sceneMode."
                    + mCamera.getParameters().getSceneMode() 
                            + ".flashMode."
                    + mCamera.getParameters().getFlashMode()
                            + ".focusMode."
                    + mCamera.getParameters().getFocusMode()
                            + ".white."
                    + mCamera.getParameters().getWhiteBalance()
            );

            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Binds the texture and attaches the callback without changing parameters.
     */
    public boolean startPreview(SurfaceTexture texture, Camera.PreviewCallback previewCallback) {
        return startPreview(texture, null, previewCallback);
    }
    /**
     * Attaches only the callback; no texture is bound here.
     */
    public boolean startPreview(Camera.PreviewCallback previewCallback) {
        return startPreview(null, null, previewCallback);
    }
    /**
     * The best size is applied only when the camera lists it; otherwise the current preview size
     * is kept.
     */
    public boolean startPreviewWithBestSize(SurfaceTexture texture) {
        if (mCamera == null) {
            Log.e("ccc", "Camera Open failed !!!");
            return false;
        }
        // The match against the supported list is needed because getBestPreViewSize can return its
        // 1280x720 default even when the camera does not list it.
        final Camera.Parameters parameters = mCamera.getParameters();
        int[] bestPreviewSize = getBestPreViewSize();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == bestPreviewSize[0] && size.height == bestPreviewSize[1]) {
                parameters.setPreviewSize(size.width, size.height);
                break;
            }
        }
        return startPreview(texture, parameters, null);
    }
    /**
     * Cancels any pending autofocus; with a released camera it only logs.
     */
    public void stopAutoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        } else {
            Log.e("ccc", "stopAutoFocus failed, camera is null !");
        }
    }
    /**
     * Detaches any frame callback, stops the preview, forgets the texture and dispatches "e_cps";
     * it does nothing once the camera is released.
     */
    public void stopPreview() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewTexture = null;
            BrisatoEvent event01 = new BrisatoEvent("e_cps");
            BrisatoEventManager.getInstance().dispatchEvent(event01);
        }
    }
    /**
     * Orders sizes by pixel area. The long products avoid int overflow, and signum maps the
     * difference to -1, 0 or 1.
     */
    public static class CompareSizesByArea implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
        }
    }
}
