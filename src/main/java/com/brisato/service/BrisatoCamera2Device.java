/*
 * Wraps one opened camera2 CameraDevice and streams a repeating preview from it into an optional
 * SurfaceTexture and an optional ImageReader. startPreview starts a per-device HandlerThread and
 * builds a TEMPLATE_PREVIEW request for whichever surfaces exist. Once the session is configured,
 * it applies the AF mode and a fixed frame rate and then starts the repeating request. Frames
 * reaching the ImageReader are forwarded on that thread to BrisatoCamera2Service.onCameraFrameRev,
 * which routes them by CAMERA_ID. setAFMode and setPreviewFps only take effect if called before
 * the session finishes configuring, and close tears everything down and turns gestures back on.
 */
package com.brisato.service;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.view.Surface;

import com.brisato.lib.vr.BrisatoVR;

import java.util.ArrayList;
import java.util.List;

public class BrisatoCamera2Device {

    /**
     * Tells the owning service which of its per-slot callbacks should receive this device's
     * frames.
     */
    public enum CAMERA_ID {
        DEFAULT_SINGLE,
        DUAL_LEFT,
        DUAL_RIGHT,
    }

    public enum CAMERA_TYPE {
        HMD,
        CONTROLLER
    }

    /**
     * Delivered through the service's per-slot callback wrapper; onCameraFrameRev fires once for
     * each image that becomes available in this device's ImageReader.
     */
    public interface StateCallback {
        void onCameraOpened(BrisatoCamera2Device device);
        void onCameraClosed(BrisatoCamera2Device device);
        void onCameraError(BrisatoCamera2Device device, int err);
        void onCameraFrameRev(BrisatoCamera2Device device, ImageReader reader);
    }

    public enum AF_MODE {
        AF_MODE_CONTINUOUS_PICTURE,
        AF_MODE_OFF
    }

    /**
     * The CameraDevice is expected to be open already; the service creates this object from its
     * onOpened callback.
     */
    public BrisatoCamera2Device(CAMERA_ID cameraId, BrisatoCamera2Service brisatoCamera2Service, CameraDevice cameraDevice) {
        mCameraDevice = cameraDevice;
        this.brisatoCamera2Service = brisatoCamera2Service;
        mCameraId = cameraId;
    }

    /**
     * Read only in onConfigured, so a change made after the session is configured has no effect
     * until the next startPreview.
     */
    public void setAFMode(AF_MODE AFMode) {
        mAFMode = AFMode;
    }

    /**
     * Used as both ends of the auto-exposure target range, e.g. 60 gives Range(60, 60).
     */
    public void setPreviewFps(int fps) {
        mPreviewFps = fps;
    }

    /**
     * Stopping the preview first closes the capture session and joins the handler thread before
     * the device and the reader whose surface the session targets are closed. Gestures are
     * re-enabled only when the gesture service reports itself enabled, undoing the disable done in
     * BrisatoCamera2Service.getCameraStatus.
     */
    public void close() {
        stopPreview();
        if (mCameraDevice != null) mCameraDevice.close();
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }

        BrisatoGestureService brisatoGestureService = (BrisatoGestureService) BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, brisatoCamera2Service.getContext());
        if (brisatoGestureService.isEnable()){
            brisatoGestureService.setEnableGesture(true);
        }
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public CAMERA_ID getCameraId() {
        return mCameraId;
    }

    public ImageReader getImageReader() {
        return mImageReader;
    }

    /**
     * Created anew by each startPreview and named after the CAMERA_ID, e.g. "CB_DUAL_LEFT"; it
     * runs the ImageReader listener and the repeating request's capture callbacks.
     */
    public HandlerThread mBackgroundThread;
    private void startBackgroundThread(){
        mBackgroundThread = new HandlerThread("CB_"+mCameraId);
        mBackgroundThread.start();
        mCameraHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread(){
        // nothing to stop if the preview was never started or is already stopped
        if (mBackgroundThread == null) return;
        // quitSafely lets messages that are already due run before the looper exits, and join then
        // waits, so no frame callback is still running when the session is closed.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mCameraHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public CameraCaptureSession mCaptureSession;
    public CaptureRequest mPreviewRequest;
    public CaptureRequest.Builder mPreviewRequestBuilder;
    public Surface mPreviewSurface;

    /**
     * Defaults to continuous-picture autofocus unless setAFMode is called before the session is
     * configured.
     */
    public AF_MODE mAFMode = AF_MODE.AF_MODE_CONTINUOUS_PICTURE;

    public int mPreviewWidth, mPreviewHeight;
    public ImageReader mImageReader;
    public BrisatoCamera2Service brisatoCamera2Service;

    public CameraDevice mCameraDevice;
    public Handler mCameraHandler;

    public CAMERA_ID mCameraId;

    /**
     * Passed to setRepeatingRequest; both handlers are empty, so per-frame results are not used.
     */
    public CameraCaptureSession.CaptureCallback mCaptureCallback
            = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(CameraCaptureSession session,
                                        CaptureRequest request,
                                        CaptureResult partialResult) {

        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
        }
    };

    /**
     * Default frame rate, applied as a fixed target range of [30, 30] unless setPreviewFps changes
     * it.
     */
    public int mPreviewFps = 30;


    /**
     * The background thread is started and the size stored even when no CameraDevice is held; in
     * that case the method returns without building a session. width and height size both the
     * SurfaceTexture buffers and the ImageReader, so both outputs get the same resolution.
     */
    public void startPreview(SurfaceTexture surfaceTexture, int width, int height, int imgFormat, boolean igvReaderenabled) {
        startBackgroundThread();
        mPreviewWidth = width;
        mPreviewHeight = height;
        if (mCameraDevice == null) return;
        // A null SurfaceTexture means no on-screen preview; the session then targets only the
        // ImageReader, if there is one.
        if (surfaceTexture != null){
            mPreviewSurface = new Surface(surfaceTexture);
            surfaceTexture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
        }


        if (igvReaderenabled) {
            // At most three images can be held at once; whoever handles onCameraFrameRev must
            // close acquired images, since once three are held no new image can be acquired.
            mImageReader = ImageReader.newInstance(width, height, imgFormat, 3);
            mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader1) {
                    brisatoCamera2Service.onCameraFrameRev(BrisatoCamera2Device.this, imageReader1);
                }
            }, mCameraHandler);
        }

        try {
            mPreviewRequestBuilder
                    = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Every surface added as a request target must also be in this session output list, or
            // the repeating request is rejected.
            List<Surface> outputSurfaces = new ArrayList();

            if (null != mPreviewSurface){
                mPreviewRequestBuilder.addTarget(mPreviewSurface);
                outputSurfaces.add(mPreviewSurface);
            }

            if (mImageReader != null){
                mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
                outputSurfaces.add(mImageReader.getSurface());

            }

            // The session StateCallback gets a null handler, so it runs on the looper of the
            // thread that called startPreview.
            mCameraDevice.createCaptureSession(outputSurfaces,
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            if (mCameraDevice == null) {
                                return;
                            }

                            mCaptureSession = session;
                            try {

                                // The AF mode is set on the shared builder here rather than when
                                // it is created, so setAFMode calls made after startPreview but
                                // before configuration completes still apply.
                                if (mAFMode == AF_MODE.AF_MODE_CONTINUOUS_PICTURE) {
                                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                                } else if (mAFMode == AF_MODE.AF_MODE_OFF) {
                                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                            CaptureRequest.CONTROL_AF_MODE_OFF);

                                }
                                // Equal bounds pin auto-exposure to a single frame rate, e.g. 30
                                // gives [30, 30], instead of letting it vary within a range.
                                Range<Integer> fpsRange = new Range(mPreviewFps, mPreviewFps);
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
                                mPreviewRequest = mPreviewRequestBuilder.build();
                                // Repeats on the device's background thread until stopPreview
                                // closes the session.
                                mCaptureSession.setRepeatingRequest(mPreviewRequest,
                                        mCaptureCallback, mCameraHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                                BrisatoVR.logError("onConfigured failed : " + e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onConfigureFailed(
                                CameraCaptureSession cameraCaptureSession) {
                            // Only logged; no StateCallback method is invoked, so callers are not
                            // told that the preview failed.
                            BrisatoVR.logError("startPreview.onConfigureFailed.");
                        }
                    }, null
            );
        } catch (CameraAccessException e) {
            e.printStackTrace();
            BrisatoVR.logError("CameraAccessException " + e.getMessage());
        }

    }

    /**
     * Does nothing for a thread or session that is already gone, so it can run twice, as happens
     * when close follows an explicit stopPreview.
     */
    public void stopPreview(){
        stopBackgroundThread();
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
    }

}
